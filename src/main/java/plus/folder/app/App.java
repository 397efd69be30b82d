/*
 * Process-wide singleton holding the state that the service, the activity and the push receiver
 * share: the Wi-Fi IP address, fixed WebSocket and HTTP ports, a random auth key and the app's
 * external storage directory. AppService creates both servers and registers them here through the
 * setters, and only after that can stopService close WebSocket clients. sendInvitation opens a
 * short-lived outgoing WebSocket that sends one forwarded invitation and then closes. The first
 * getInstance call fixes the Context, so callers pass the application context.
 */
package plus.folder.app;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import plus.folder.app.cmds.Forward;
import plus.folder.app.cmds.Invitation;

public class App {

    private Context ctx;
    private static boolean serviceRunning = false;
    /**
     * Static, so the intent, auth key and storage path are built only by the first constructor run
     * in the process, and the key stays the same until the process ends.
     */
    private static Intent serviceIntent = null;
    private static App instance = null;
    private ServerHttp mHttp;

    private String ipAddress = null;
    private int webSocketPort = 32112;
    private int httpPort = 32113;
    /**
     * Every HTTP request to ServerHttp must carry this as its auth query parameter. It is 20
     * characters drawn from a 36-symbol alphabet.
     */
    private static String authKey;
    private static String storageDirectory;
    private WebSocketClient mWebSocketClient;
    private WebSocketServer mWebSocketServer;
    public static final String CONNECTION_STATUS_FILTER ="connection_status";
    public static final String MESSAGE_FILTER ="app";
    public static final int VERSION = 1;
    private App(Context ctx) {
        this.ctx = ctx;
        // inicjujemy usługę
        if (serviceIntent == null) {
            serviceIntent = new Intent(ctx, AppService.class);
            serviceIntent.putExtra("ws_port", webSocketPort);
            serviceIntent.putExtra("http_port", httpPort);
            File storageDir = ctx.getExternalFilesDir(null);
            if (!storageDir.exists()) {
                storageDir.mkdir();
            }
            this.storageDirectory = storageDir.getAbsolutePath();
            authKey = randomString(20);
        }
        updateIpAddress();
    }

    /**
     * Lazily creates the single instance. Later calls ignore their ctx argument and return the App
     * built from the first one.
     */
    public static App getInstance(Context ctx) {
        if (instance == null) {
            instance = new App(ctx);
        }
        return instance;
    }

    public void updateIpAddress() {
        WifiManager wifiMgr = (WifiManager) this.ctx.getSystemService(this.ctx.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ip = Integer.reverseBytes(ip);
        }
        // When Wi-Fi has no address the int is 0 and toByteArray yields a single byte.
        // getByAddress rejects that length, so ipAddress becomes null.
        byte[] ipByteArray = BigInteger.valueOf(ip).toByteArray();
        try {
            this.ipAddress = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException e) {
            this.ipAddress = null;
        }
    }

    /**
     * Returns the device's Settings.Secure ANDROID_ID.
     */
    public String getDeviceId() {
        return Settings.Secure.getString(this.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Each character is chosen independently with SecureRandom from the 10 digits and 26 uppercase
     * letters.
     */
    private String randomString(int len){
        String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        SecureRandom rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder( len );
        for( int i = 0; i < len; i++ )
            sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
        return sb.toString();
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public String getAuthKey() {
        return this.authKey;
    }

    public String getStorageDirectory() {
        return this.storageDirectory;
    }

    public int getHttpPort() {
        return this.httpPort;
    }

    public int getWebSocketPort() {
        return this.webSocketPort;
    }

    public Context getContext() {
        return this.ctx;
    }

    /**
     * The ports travel as intent extras. onStartCommand only refreshes the IP; the servers are
     * created in the service's onCreate.
     */
    public void startService() {
        this.ctx.startService(serviceIntent);
    }

    /**
     * Needs the WebSocket server that AppService.onCreate sets, and closes only the sockets that
     * are still open.
     */
    public void stopService() {
        // closing a connection removes it from connections(): go through a copy
        for (WebSocket conn : new ArrayList<WebSocket>(mWebSocketServer.connections())) {
            if (conn.isOpen()) {
                conn.closeConnection(1, "Bye bye");
            }
        }
        if(serviceRunning) {
        }
    }

    public void setWebSocketServer(WebSocketServer srv) {
        this.mWebSocketServer = srv;
    }

    public WebSocketServer getWebSocketServer() {
        return this.mWebSocketServer;
    }

    public void setHttpServer(ServerHttp srv) {
        this.mHttp = srv;
    }

    public ServerHttp getHttpServer() {
        return this.mHttp;
    }

    /**
     * Connects to wsUri in the background. Once the socket opens, it sends {"action", "data"} from
     * a Forward command wrapping an Invitation for the given ident, then closes. An unparsable URI
     * is only logged, and each call replaces mWebSocketClient.
     */
    public void sendInvitation(final String ident, String wsUri) {
        final App app = this;
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }

        mWebSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                Forward forward = new Forward();
                forward.setApp(app);
                forward.setIdent(ident);
                Invitation invitation = new Invitation();
                invitation.setApp(app);
                forward.setCmdToForward(invitation);
                try {
                    JSONObject result = new JSONObject();
                    result.put("action", forward.getResponseCommand());
                    result.put("data", forward.getResponseData());
                    send(result.toString());
                } catch (CommanderException e) {
                    // Failures go back over the same socket as plain "err" text rather than JSON.
                    // The finally block closes the client in every case.
                    send("err "+e.getMessage());
                } catch (JSONException e) {
                    send("err"+e.getMessage());
                } finally {
                    mWebSocketClient.close();
                }
            }

            @Override
            public void onMessage(String s) {
            }

            @Override
            public void onClose(int i, String s, boolean b) {}

            @Override
            public void onError(Exception e) {}
        };
        // connect() returns at once, and onOpen later runs on the client's own thread.
        mWebSocketClient.connect();
    }

    public boolean isServiceRunning() {
        return serviceRunning;
    }
}
