/*
 * Works on Robolectric's shadows of the test application: the Wi-Fi manager's connection info, the
 * queue of service intents the app has started, the main looper, and App's static fields reached
 * by reflection. setWifiAddress must come before the app reads its address, and killProcess must
 * come after each test, so the next test starts with no singleton, no remembered service intent
 * and both server ports free.
 */
package plus.folder.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.java_websocket.server.WebSocketServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** Plays Android's part for the tests and RunApp: Wi-Fi address, services that the app starts, the process's end. */
public class AndroidHost {

    /**
     * Shared by every service started here, so each startCommand gets a new start id.
     */
    private static int startId = 0;

    public static void setWifiAddress(String ip) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Starts each service that the app has asked Android for since the last call; returns the last one. */
    @SuppressWarnings("unchecked")
    public static Service startRequestedServices() throws ClassNotFoundException {
        Service last = null;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // The intent names the service class, so the class is loaded by name and Robolectric
            // builds, creates and starts a new instance with that same intent.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            last = Robolectric.buildService(type, intent).create().startCommand(0, ++startId).get();
        }
        return last;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the main screen shows: device address | remote address | status | button. */
    public static String screen(MainActivity activity) {
        return text(activity, R.id.android_ip_value) + " | " + text(activity, R.id.remote_ip_value) + " | "
                + text(activity, R.id.current_status) + " | " + text(activity, R.id.startService);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Probes a port by binding it; try-with-resources closes the socket at once, so a free port
     * stays free.
     */
    private static boolean free(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (IOException inUse) {
            return false;
        }
    }

    /** Stops a server of Java-WebSocket 1.3.0 and frees its port, once its connections have closed. */
    public static void stop(WebSocketServer server) throws Exception {
        // its stop() can deadlock with a connection that is closing
        for (int i = 0; i < 50 && !server.connections().isEmpty(); i++) {
            Thread.sleep(100);
        }
        server.stop();
        // and leaves the listening socket open, held by its selector
        for (String name : new String[] {"server", "selector"}) {
            // The private server channel and selector fields are both closed through Closeable.
            Field field = WebSocketServer.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Closeable) field.get(server)).close();
        }
    }

    /** What the end of the app's process does: its servers and its singleton go. */
    public static void killProcess() throws Exception {
        // Read by reflection; when the field is null, no app ran, and only the static fields below
        // are cleared.
        Field instance = App.class.getDeclaredField("instance");
        instance.setAccessible(true);
        App app = (App) instance.get(null);
        if (app != null) {
            WebSocketServer webSocketServer = app.getWebSocketServer();
            if (webSocketServer != null) {
                app.stopService();
                stop(webSocketServer);
            }
            if (app.getHttpServer() != null) {
                app.getHttpServer().stop();
            }
        }
        instance.set(null, null);
        // These are the WebSocket and HTTP ports seen in the invitation and the welcome; each is
        // probed for up to five seconds until it can be bound again.
        for (int port : new int[] {32112, 32113}) {
            for (int i = 0; i < 50 && !free(port); i++) {
                Thread.sleep(100);
            }
        }
        Field serviceIntent = App.class.getDeclaredField("serviceIntent");
        serviceIntent.setAccessible(true);
        serviceIntent.set(null, null);
    }
}
