/*
 * Stand-in for ZBarScannerView of me.dm7.barcodescanner:zbar 1.8.4, whose native ZBar libraries
 * can't load here and whose camera is a device. It shows an empty view and decodes nothing:
 * whatever plays the camera hands a Result to the ResultHandler (the scanning activity) itself.
 */
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.widget.FrameLayout;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    public ZBarScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
    }

    /**
     * Opens no camera and never calls the handler, unlike the library's view, which decodes camera
     * frames.
     */
    public void startCamera() {
    }

    public void stopCamera() {
    }
}
