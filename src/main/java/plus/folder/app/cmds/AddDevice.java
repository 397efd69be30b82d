/*
 * Answers addDevice with the stored token, the app's device id and the device model from
 * Build.MODEL.
 */
package plus.folder.app.cmds;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import plus.folder.app.CommanderException;

public class AddDevice extends AbstractCommand{

    private String gcmToken;

    @Override
    public String getResponseCommand() {
        return "addDevice";
    }

    public void setGcmToken(String token) {
        gcmToken = token;
    }

    @Override
    public JSONObject getResponseData() throws CommanderException, JSONException {

        String deviceId = mApp.getDeviceId();
        String deviceModel = Build.MODEL;

        JSONObject data = new JSONObject();
        // With no token set the value is null, and JSONObject.put with null drops the key, so
        // gcmToken is then absent from the data.
        data.put("gcmToken", gcmToken);
        data.put("deviceId", deviceId);
        data.put("deviceModel", deviceModel);
        return data;
    }
}
