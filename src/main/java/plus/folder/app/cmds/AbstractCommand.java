/*
 * Base for the commands answered over the WebSocket. A command is given its params, app and socket
 * through setters, may act in process(), and then supplies a response command name, a status and a
 * data object. The subclasses here build their delegate or do their work in process(), so it must
 * run before getResponseCommand() and getResponseData().
 */
package plus.folder.app.cmds;

import org.java_websocket.WebSocket;
import org.json.JSONException;
import org.json.JSONObject;

import plus.folder.app.App;
import plus.folder.app.CommanderException;

public abstract class AbstractCommand {

    public final String STATUS_OK = "ok";
    public final String STATUS_ERROR = "error";
    protected JSONObject mParams;
    protected App mApp;
    protected WebSocket socket;

    public AbstractCommand() {
        // default constructor
    }

    public void setSocket(WebSocket socket) {
        this.socket = socket;
    }

    public void setParams(JSONObject params) {
        this.mParams = params;
    }

    public JSONObject getParams() {
        return this.mParams;
    }

    public void setApp(App app) {
        mApp = app;
    }

    abstract public String getResponseCommand();

    /**
     * The base status is always ok, and failures are signalled by throwing CommanderException from
     * process() or getResponseData().
     */
    public String getStatus() {
        return this.STATUS_OK;
    }

    public void process() throws JSONException, CommanderException {

    }

    abstract public JSONObject getResponseData() throws CommanderException, JSONException;
}
