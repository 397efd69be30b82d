package plus.folder.app.cmds;

import org.json.JSONException;
import org.json.JSONObject;

import plus.folder.app.CommanderException;

public class Invitation extends AbstractCommand {

    public Invitation() {
        // default constructor
    }

    @Override
    public String getResponseCommand() {
        return "invite";
    }

    @Override
    public JSONObject getResponseData() throws CommanderException, JSONException {

        JSONObject result = new JSONObject();
        String uri = "";

        // Without a known IP the uri is an empty string rather than a partial address.
        if(this.mApp.getIpAddress() != null) {
            uri = "ws://" + this.mApp.getIpAddress() + ":" + this.mApp.getWebSocketPort();
        }

        result.put("uri", uri);
        return result;
    }
}
