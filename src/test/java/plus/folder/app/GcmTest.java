/*
 * Tests the push path through GcmReceiver and the device registration that follows a browser
 * connect. push runs GcmReceiver as a one-shot service with the push data as intent extras. A push
 * with no uri must start nothing, and one with both ident and uri must start AppService and send
 * exactly one invitation to the relay.
 */
package plus.folder.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;

import com.google.android.gms.iid.InstanceID;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GcmTest extends AppTestBase {

    private static void push(Intent message) {
        Robolectric.buildService(GcmReceiver.class, message).create().startCommand(0, 1);
    }

    @Test
    public void pushWithIdentAndUriStartsTheServiceAndInvitesThroughTheRelay() throws Exception {
        Relay relay = Relay.listen();

        push(new Intent().putExtra("ident", "abc"));
        assertNull(nextStartedService());

        push(new Intent().putExtra("ident", "abc").putExtra("uri", relay.uri()));
        assertEquals(AppService.class.getName(), nextStartedService().getComponent().getClassName());
        assertEquals(INVITATION, relay.next().toString());
        assertTrue(relay.messages.isEmpty());
        AndroidHost.stop(relay);
    }

    @Test
    public void pushTokenReachesTheBrowserAsAddDevice() throws Exception {
        Browser browser = connect();
        // After connect, the next requested service is GcmRegister. Running it makes the browser's
        // next message addDevice, whose token must equal what InstanceID returns for the sender
        // id.
        assertEquals(GcmRegister.class, AndroidHost.startRequestedServices().getClass());

        JSONObject addDevice = browser.next();
        assertEquals("addDevice", addDevice.getString("cmd"));
        String token = InstanceID.getInstance(RuntimeEnvironment.getApplication())
                .getToken(RuntimeEnvironment.getApplication().getString(R.string.gcm_defaultSenderId), "GCM", null);
        assertEquals(token, addDevice.getJSONObject("data").getString("gcmToken"));
        assertEquals(Build.MODEL, addDevice.getJSONObject("data").getString("deviceModel"));
        browser.close();
    }
}
