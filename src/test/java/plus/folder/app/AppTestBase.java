/*
 * Base for the app's Robolectric tests: before each test the Wi-Fi address is set to loopback,
 * after each test the process end is played, and a TemporaryFolder gives each test its own files.
 * connect follows the normal path: the app asks for its service, the host runs it, the test waits
 * for the WebSocket port, and a Browser connects and keeps its first message as the welcome.
 * Browser and Relay queue every JSON message they receive and hand them out through poll, which
 * keeps the main looper turning while it waits.
 */
package plus.folder.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app on a Wi-Fi address of this machine, a browser that connects to it and a relay that it invites. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setWifi() throws Exception {
        AndroidHost.setWifiAddress("127.0.0.1");
    }

    @After
    public void endProcess() throws Exception {
        AndroidHost.killProcess();
    }

    /** What the relay gets from the app for the browser page: the address of the app's WebSocket server. */
    protected static final String INVITATION = "{\"action\":\"forwardMsg\",\"data\":{\"ident\":\"abc\","
            + "\"msg\":{\"status\":\"ok\",\"cmd\":\"invite\",\"data\":{\"uri\":\"ws:\\/\\/127.0.0.1:32112\"}}}}";

    protected static Intent nextStartedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    protected App app() {
        return App.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The app starts AppService, Android runs it, a browser connects and gets welcome. */
    protected Browser connect() throws Exception {
        app().startService();
        AndroidHost.startRequestedServices();
        // Without this wait the client could try to connect before the server socket is bound and
        // fail.
        awaitListening(app().getWebSocketPort());
        Browser browser = new Browser(new URI("ws://127.0.0.1:" + app().getWebSocketPort()));
        browser.connect();
        // The welcome is the first message the server sends; keeping it apart leaves the queue for
        // command answers.
        browser.welcome = browser.next();
        return browser;
    }

    /** Servers bind on threads of their own. */
    static void awaitListening(int port) throws InterruptedException {
        // Tries a plain TCP connect 50 times, 100 ms apart, about five seconds, before failing the
        // test.
        for (int i = 0; i < 50; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("nothing listens on " + port);
    }

    static JSONObject poll(BlockingQueue<JSONObject> queue) throws InterruptedException {
        // Each of up to 100 rounds first drains the main looper, so work posted there can run and
        // send its message, then waits 100 ms for one; after about ten seconds the test fails.
        for (int i = 0; i < 100; i++) {
            AndroidHost.idle();
            JSONObject message = queue.poll(100, TimeUnit.MILLISECONDS);
            if (message != null) {
                return message;
            }
        }
        throw new AssertionError("no message");
    }

    public static class Browser extends WebSocketClient {
        final BlockingQueue<JSONObject> messages = new LinkedBlockingQueue<>();
        JSONObject welcome;
        /**
         * volatile because onClose runs on the client's own thread while the test thread reads the
         * flag.
         */
        volatile boolean closed;

        Browser(URI uri) {
            super(uri);
        }

        JSONObject next() throws InterruptedException {
            return poll(messages);
        }

        JSONObject ask(String cmd, JSONObject params) throws Exception {
            send(new JSONObject().put("cmd", cmd).put("params", params).toString());
            return next();
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            // Every message must be a JSON object; otherwise an AssertionError carrying the raw
            // text is thrown.
            try {
                messages.add(new JSONObject(message));
            } catch (Exception e) {
                throw new AssertionError(message, e);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            closed = true;
        }

        @Override
        public void onError(Exception e) {
        }
    }

    /** The relay that the browser's page listens on. */
    public static class Relay extends WebSocketServer {
        final BlockingQueue<JSONObject> messages = new LinkedBlockingQueue<>();

        Relay(int port) {
            super(new InetSocketAddress("127.0.0.1", port));
        }

        static Relay listen() throws Exception {
            int port;
            // Binding port 0 lets the system pick a free port, which is released here for the
            // relay to bind.
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            Relay relay = new Relay(port);
            relay.start();
            // start returns before the server has bound, so listen waits until the port accepts
            // connections.
            awaitListening(port);
            return relay;
        }

        String uri() {
            return "ws://127.0.0.1:" + getPort();
        }

        JSONObject next() throws InterruptedException {
            return poll(messages);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            try {
                messages.add(new JSONObject(message));
            } catch (Exception e) {
                throw new AssertionError(message, e);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }
}
