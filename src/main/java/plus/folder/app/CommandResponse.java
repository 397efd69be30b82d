package plus.folder.app;

import org.json.JSONException;
import org.json.JSONObject;

import plus.folder.app.cmds.AbstractCommand;

/**
 * Serializes a processed command into the JSON sent to WebSocket clients, built as {"status",
 * "cmd", "data"} from the command's getters.
 */
public class CommandResponse {
    private AbstractCommand cmd;
    public CommandResponse(AbstractCommand cmd) {
        this.cmd = cmd;
    }
    public String getResponse() throws JSONException, CommanderException {
        return this.getJSONResponse().toString();
    }

    /**
     * Any CommanderException thrown by getResponseData propagates to the caller.
     */
    public JSONObject getJSONResponse() throws JSONException, CommanderException {
        JSONObject resp = new JSONObject();
        resp.put("status", this.cmd.getStatus());
        resp.put("cmd", this.cmd.getResponseCommand());
        resp.put("data", this.cmd.getResponseData());
        return resp;
    }
}
