package plus.folder.app;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Obtains a push registration token and hands it to AppService. The token fetched for the
 * project's sender ID is broadcast locally on App.MESSAGE_FILTER with action gcmToken, where
 * AppService's receiver forwards it to connected clients.
 */
public class GcmRegister extends IntentService {

    private static final String TAG = "GcmRegister";
    private String token;

    public GcmRegister() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent already runs on a worker thread. The lock only covers starting the
        // AsyncTask, not the token fetch itself.
        synchronized (TAG) {
            registerBackground();
        }
    }

    private void registerBackground() {
        new AsyncTask() {

            @Override
            protected String doInBackground(Object[] params) {
                InstanceID instanceID = InstanceID.getInstance(getApplicationContext());

                try {
                    String appProjectId = getString(R.string.gcm_defaultSenderId);
                    token = instanceID.getToken(appProjectId,"GCM",null);
                    Intent i = new Intent(App.MESSAGE_FILTER);
                    i.putExtra("action","gcmToken");
                    i.putExtra("token",token);
                    LocalBroadcastManager.getInstance(
                        getApplicationContext()
                    ).sendBroadcast(i);
                } catch (IOException e) {
                    // On failure nothing is broadcast. The returned token is whatever the field
                    // held before, which is null on first use.
                    e.printStackTrace();
                }
                return token;
            }

        }.execute(null, null, null);
    }
}
