package plus.folder.app;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Handles a push message. When ident and uri are both present and non-empty, it starts AppService
 * and sends an invitation through App over a WebSocket to that uri; other messages are ignored.
 */
public class GcmReceiver extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String ident = data.getString("ident");
        String uri = data.getString("uri");
        if (ident != null && uri != null && ident.length()>0 && uri.length()>0) {
            App mApp = App.getInstance(this.getApplicationContext());
            mApp.startService();
            mApp.sendInvitation(ident, uri);
        }
    }
}
