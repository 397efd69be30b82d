/*
 * Answers with a showMessage response carrying a fixed text. process() must run first, because it
 * creates the ShowMessage that both getters delegate to.
 */
package plus.folder.app.cmds;

import org.json.JSONException;
import org.json.JSONObject;

import plus.folder.app.CommanderException;

public class Zip extends AbstractCommand {

    ShowMessage msg;

    @Override
    public void process() {
        msg = new ShowMessage("Zippowanie");
    }

    @Override
    public String getResponseCommand() {
        return msg.getResponseCommand();
    }

    @Override
    public JSONObject getResponseData() throws CommanderException, JSONException {
        return msg.getResponseData();
    }
}
