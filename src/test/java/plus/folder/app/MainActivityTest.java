/*
 * Tests the main screen against the status broadcasts sent through LocalBroadcastManager, and
 * against the button, whose action follows the status. While disconnected the button opens
 * ScannerActivity; while connected it closes every browser connection.
 */
package plus.folder.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    /** The server's broadcasts come from its own thread. */
    private static void assertScreen(String expected, MainActivity activity) throws InterruptedException {
        // Polls up to 50 times, 100 ms apart, and drains the main looper each round so that a
        // broadcast sent from the server's thread gets delivered.
        for (int i = 0; i < 50 && !expected.equals(AndroidHost.screen(activity)); i++) {
            Thread.sleep(100);
            AndroidHost.idle();
        }
        assertEquals(expected, AndroidHost.screen(activity));
    }

    @Test
    public void screenFollowsConnectionStatus() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("127.0.0.1 | - | Disconnected | Scan code", AndroidHost.screen(activity));

        // The broadcast is built by hand with the remote_ip and is_connected extras, so the screen
        // is checked with no server running.
        Intent status = new Intent(App.CONNECTION_STATUS_FILTER).putExtra("remote_ip", "127.0.0.9").putExtra("is_connected", true);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(status);
        AndroidHost.idle();
        assertEquals("127.0.0.1 | 127.0.0.9 | Connected | Disconnect", AndroidHost.screen(activity));

        status.putExtra("remote_ip", "-").putExtra("is_connected", false);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(status);
        AndroidHost.idle();
        assertEquals("127.0.0.1 | - | Disconnected | Scan code", AndroidHost.screen(activity));

        activity.findViewById(R.id.startService).performClick();
        assertEquals(ScannerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disconnectButtonClosesTheBrowsersConnections() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Browser browser = connect();
        // A second client on the same URI checks that the button closes all connections, not just
        // one; its welcome is read and dropped.
        Browser second = new Browser(browser.getURI());
        second.connect();
        second.next();
        assertScreen("127.0.0.1 | 127.0.0.1 | Connected | Disconnect", activity);

        activity.findViewById(R.id.startService).performClick();
        assertScreen("127.0.0.1 | - | Disconnected | Scan code", activity);
        assertTrue(browser.closed && second.closed);
    }
}
