package plus.folder.app.cmds;

import org.json.JSONException;
import org.json.JSONObject;

import plus.folder.app.CommanderException;

public class Forward extends AbstractCommand{

    AbstractCommand cmdToForwad = null;
    String identToForwad = null;

    @Override
    public String getResponseCommand() {
        return "forwardMsg";
    }

    public void setIdent(String ident) {
        this.identToForwad = ident;
    }

    public void setCmdToForwad(AbstractCommand cmd) {
        this.cmdToForwad = cmd;
    }

    @Override
    public JSONObject getResponseData() throws CommanderException, JSONException {

        if(cmdToForwad == null) {
            throw new CommanderException("Mussing command to forward");
        }

        if(identToForwad == null) {
            throw new CommanderException("Missing ident to forward");
        }

        JSONObject result = new JSONObject();
        result.put("ident", identToForwad);

        JSONObject msg = new JSONObject();
        msg.put("status", cmdToForwad.getStatus());
        msg.put("cmd", cmdToForwad.getResponseCommand());
        msg.put("data", cmdToForwad.getResponseData());

        result.put("msg", msg);

        return result;
    }
}
