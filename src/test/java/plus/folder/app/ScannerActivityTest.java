/*
 * Feeds codes straight into handleResult. Text that is not JSON, and JSON with an empty uri, must
 * start nothing and keep the activity open. A full code must start AppService, send one invitation
 * to the relay and finish the activity.
 */
package plus.folder.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.dm7.barcodescanner.zbar.Result;

public class ScannerActivityTest extends AppTestBase {

    private static Result code(String contents) {
        Result result = new Result();
        result.setContents(contents);
        return result;
    }

    @Test
    public void scannedCodeStartsTheServiceAndInvitesThroughTheRelay() throws Exception {
        // The relay is a local WebSocket server on a free port, so the uri inside the code reaches
        // something real.
        Relay relay = Relay.listen();
        ScannerActivity scanner = Robolectric.setupActivity(ScannerActivity.class);

        scanner.handleResult(code("not json"));
        scanner.handleResult(code("{\"ident\":\"abc\",\"uri\":\"\"}"));
        assertNull(nextStartedService());
        assertFalse(scanner.isFinishing());

        scanner.handleResult(code("{\"ident\":\"abc\",\"uri\":\"" + relay.uri() + "\"}"));
        assertEquals(AppService.class.getName(), nextStartedService().getComponent().getClassName());
        assertEquals(INVITATION, relay.next().toString());
        assertTrue(relay.messages.isEmpty());
        assertTrue(scanner.isFinishing());
        AndroidHost.stop(relay);
    }
}
