/*
 * Shows a full-screen camera preview that holds the camera only between resume and pause, and
 * decodes codes from it. Each decoded code is parsed as JSON, and a code carrying both an ident
 * and a uri starts the app's service, sends an invitation to that uri and closes the screen.
 */
package plus.folder.app;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ScannerActivity extends Activity implements ZBarScannerView.ResultHandler {

    private ZBarScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZBarScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set and the camera started on every resume, and the camera is released on
        // pause.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        // the page's code holds the same ident and uri that a push brings to GcmReceiver
        try {
            JSONObject code = new JSONObject(result.getContents());
            String ident = code.optString("ident");
            String uri = code.optString("uri");
            // optString gives an empty string for a missing key, so a code that lacks either field
            // or has it empty is ignored and the scanner stays open; text that is not JSON never
            // gets here.
            if (ident.length() > 0 && uri.length() > 0) {
                App mApp = App.getInstance(this.getApplicationContext());
                mApp.startService();
                mApp.sendInvitation(ident, uri);
                finish();
            }
        } catch (JSONException e) {
            // not a code of ours
        }
    }
}
