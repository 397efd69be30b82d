package plus.folder.app;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

import org.java_websocket.WebSocket;
import org.json.JSONException;

import plus.folder.app.cmds.AddDevice;

/**
 * Background service that owns the two servers: on creation it builds the WebSocket and HTTP
 * servers around the App singleton and registers them with it, so App and the activity can reach
 * them. It also listens for local broadcasts on App.MESSAGE_FILTER. A gcmToken broadcast, sent by
 * GcmRegister, becomes an AddDevice command whose JSON response is pushed to every connected
 * WebSocket client. Each start request only refreshes the cached IP address.
 */
public class AppService extends Service {
    private ServerWebSocket mWebSocket;
    private ServerHttp mHttp;
    private App mApp;
    private BroadcastReceiver mReceiver;
    @Override
    public IBinder onBind(Intent intent) {
        // The service can't be bound; it is only started.
        return null;
    }

    @Override
    public void onCreate() {
        mApp = App.getInstance(this.getApplicationContext());

        mWebSocket = new ServerWebSocket(mApp);
        try {
            // ServerHttp starts listening in its constructor. If that throws, mHttp stays null and
            // App receives null.
            mHttp = new ServerHttp(mApp);
        } catch (IOException ioe) {

        }

        mApp.setHttpServer(mHttp);
        mApp.setWebSocketServer(mWebSocket);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("action")) {
                    final String action = intent.getStringExtra("action");
                    switch(action) {
                        case "gcmToken":
                            String token = intent.getStringExtra("token");
                            AddDevice cmd = new AddDevice();
                            cmd.setApp(mApp);
                            cmd.setGcmToken(token);

                            CommandResponse response = new CommandResponse(cmd);
                            for (WebSocket conn : mWebSocket.connections()) {
                                try {
                                    // If building the response fails for one connection, the error
                                    // is ignored and the loop moves on to the next.
                                    conn.send(response.getResponse());
                                } catch (JSONException | CommanderException e) {

                                }
                            }
                            break;
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(mReceiver,
                new IntentFilter(App.MESSAGE_FILTER));
    }

    @Override
    public void onDestroy() {

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        mApp.updateIpAddress();
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }
}
