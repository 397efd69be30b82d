/*
 * Builds a showMessage response whose data holds the text given to the constructor and a level
 * that is always success, since nothing here changes it. Zip uses it as its whole reply.
 */
package plus.folder.app.cmds;

import org.json.JSONException;
import org.json.JSONObject;

import plus.folder.app.CommanderException;

public class ShowMessage extends AbstractCommand {

    private String msg;
    private String level = "success";

    public ShowMessage(String msg) {
        this.msg = msg;
    }

    @Override
    public String getResponseCommand() {
        return "showMessage";
    }

    @Override
    public JSONObject getResponseData() throws CommanderException, JSONException {
        JSONObject result = new JSONObject();
        result.put("message", this.msg);
        result.put("level", level);
        return result;
    }
}
