/*
 * Wraps another command's reply for a given ident. The result is {ident, msg}, where msg holds the
 * wrapped command's status, cmd and data, such as
 * {"ident":"x","msg":{"status":"ok","cmd":"dir","data":{...}}}. Both setters must be called before
 * getResponseData().
 */
package plus.folder.app.cmds;

import org.json.JSONException;
import org.json.JSONObject;

import plus.folder.app.CommanderException;

public class Forward extends AbstractCommand{

    AbstractCommand cmdToForward = null;
    String identToForward = null;

    @Override
    public String getResponseCommand() {
        return "forwardMsg";
    }

    public void setIdent(String ident) {
        this.identToForward = ident;
    }

    public void setCmdToForward(AbstractCommand cmd) {
        this.cmdToForward = cmd;
    }

    @Override
    public JSONObject getResponseData() throws CommanderException, JSONException {

        if(cmdToForward == null) {
            throw new CommanderException("Mussing command to forward");
        }

        if(identToForward == null) {
            throw new CommanderException("Missing ident to forward");
        }

        JSONObject result = new JSONObject();
        result.put("ident", identToForward);

        JSONObject msg = new JSONObject();
        msg.put("status", cmdToForward.getStatus());
        msg.put("cmd", cmdToForward.getResponseCommand());
        // The wrapped command's getResponseData() runs here, so any process() it needs must
        // already have been done.
        msg.put("data", cmdToForward.getResponseData());

        result.put("msg", msg);

        return result;
    }
}
