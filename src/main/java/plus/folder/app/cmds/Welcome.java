/*
 * Builds the data of the welcome response: the app version from the PackageManager, a message from
 * Commander, the HTTP server address, the auth key, a list of storage shortcuts and device
 * details. Everything is read fresh on each call, and nothing beyond mApp is kept between calls.
 */
package plus.folder.app.cmds;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plus.folder.app.Commander;

public class Welcome extends AbstractCommand {

    public Welcome() {
        // default constructor
    }

    @Override
    public String getResponseCommand() {
        return "welcome";
    }

    @Override
    public JSONObject getResponseData() throws JSONException {

        JSONObject obj = new JSONObject();
        Commander cmd = new Commander();

        PackageInfo pInfo = null;
        try {
            // Flags 0 asks for basic package info, which already holds versionCode and
            // versionName. If the package is not found, the two version keys are left out and the
            // rest is still built.
            pInfo = this.mApp.getContext().getPackageManager().getPackageInfo(this.mApp.getContext().getPackageName(), 0);
            obj.put("version_code", pInfo.versionCode);
            obj.put("version", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        obj.put("message", cmd.welcomeMessage());
        obj.put("http_server", "http://"+this.mApp.getIpAddress()+":"+this.mApp.getHttpPort());
        obj.put("auth", this.mApp.getAuthKey());

        // The shortcuts keep this order: the external storage root named Files, then the public
        // Downloads, Pictures, Music and Movies folders, then the file system root /.
        JSONArray storage = new JSONArray();
        JSONObject files = new JSONObject().put("path", Environment.getExternalStorageDirectory().getAbsolutePath()).put("name", "Files");
        JSONObject download = new JSONObject().put("path", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()).put("name", "Downloads");
        JSONObject images = new JSONObject().put("path", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()).put("name", "Pictures");
        JSONObject music = new JSONObject().put("path", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()).put("name", "Music");
        JSONObject video = new JSONObject().put("path", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath()).put("name", "Movies");
        JSONObject root = new JSONObject().put("path", "/").put("name", "Root");
        storage.put(files);
        storage.put(download);
        storage.put(images);
        storage.put(music);
        storage.put(video);
        storage.put(root);
        obj.put("storage", storage);

        JSONObject device = new JSONObject();
        device.put("model", Build.MODEL);
        device.put("device", Build.DEVICE);
        device.put("product", Build.PRODUCT);
        device.put("brand", Build.BRAND);
        // The id comes from App, the same value AddDevice reports.
        device.put("id", this.mApp.getDeviceId());
        obj.put("device", device);

        return obj;
    }
}
