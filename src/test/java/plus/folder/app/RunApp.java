/*
 * Runs the app as a long-lived process under Robolectric rather than checking results. It shows
 * the main screen, optionally feeds one scanned code through the button and ScannerActivity and
 * one push through GcmReceiver, then loops for the given seconds. Each round starts any services
 * the app requested, drains the main looper and prints the screen line only when it has changed.
 */
package plus.folder.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import me.dm7.barcodescanner.zbar.Result;

/**
 * The start: runs the app in Robolectric as Android would (mvn -q test -Dtest=RunApp, see README).
 * -Dip the Wi-Fi address, -Dscan what the camera reads, -Dpush a push's data, -Dseconds how long it runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        AndroidHost.setWifiAddress(System.getProperty("ip", "127.0.0.1"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String shown = AndroidHost.screen(main);
        System.out.println("screen: " + shown);

        String scan = System.getProperty("scan");
        if (scan != null) {
            main.findViewById(R.id.startService).performClick();
            // The scanner is built from the intent the button started, as Android would launch it,
            // and the code goes straight to handleResult without any camera.
            Intent asked = shadowOf(main).getNextStartedActivity();
            ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, asked).setup().get();
            Result code = new Result();
            code.setContents(scan);
            scanner.handleResult(code);
        }
        String push = System.getProperty("push");
        if (push != null) {
            JSONObject data = new JSONObject(push);
            Intent message = new Intent();
            // Every key of the push JSON becomes a string extra on the intent given to
            // GcmReceiver.
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                message.putExtra(key, data.getString(key));
            }
            Robolectric.buildService(GcmReceiver.class, message).create().startCommand(0, 1);
        }

        long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 60);
        while (System.currentTimeMillis() < end) {
            AndroidHost.startRequestedServices();
            AndroidHost.idle();
            if (!shown.equals(AndroidHost.screen(main))) {
                shown = AndroidHost.screen(main);
                System.out.println("screen: " + shown);
            }
            Thread.sleep(100);
        }
    }
}
