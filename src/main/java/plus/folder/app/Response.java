package plus.folder.app;

import android.content.Intent;

import org.java_websocket.WebSocket;
import org.json.JSONException;
import org.json.JSONObject;

import plus.folder.app.cmds.AbstractCommand;
import plus.folder.app.cmds.BookmarksRefresh;
import plus.folder.app.cmds.BookmarksSave;
import plus.folder.app.cmds.Create;
import plus.folder.app.cmds.Del;
import plus.folder.app.cmds.Dir;
import plus.folder.app.cmds.Download;
import plus.folder.app.cmds.Move;
import plus.folder.app.cmds.Rename;
import plus.folder.app.cmds.Welcome;
import plus.folder.app.cmds.Zip;

/**
 * Turns one client command into its JSON reply. The caller sets the command name, its JSON params
 * and the WebSocket it came from. getResponse then maps the name to a command class, configures
 * and runs it, and serializes it with CommandResponse. Errors come back as
 * {"status":"error","message":...}.
 */
public class Response {
    private String command;
    private JSONObject params;
    private App mApp;
    private WebSocket currentConnection;
    public Response(App mApp) {
        this.mApp = mApp;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public void setCurrentConnection(WebSocket sck) {
        this.currentConnection = sck;
    }

    /**
     * setCommand must be called first, because switching on a null string throws a
     * NullPointerException that isn't caught here. An unknown name such as "list" throws
     * CommanderException("Invalid command") and yields {"status":"error","message":"Invalid
     * command"}.
     */
    public String getResponse() {
        AbstractCommand cmd = null;
        String response;
        try {
            switch (command) {
                case "dir": cmd = new Dir();break;
                case "welcome": cmd = new Welcome();
                        // A welcome also starts GcmRegister, so the push token is fetched and
                        // later broadcast to the connected clients by AppService.
                        Intent gcmIntent = new Intent(mApp.getContext().getApplicationContext(),
                                GcmRegister.class);
                        mApp.getContext().startService(gcmIntent);
                        break;
                case "del": cmd = new Del();break;
                case "rename": cmd = new Rename();break;
                case "move": cmd = new Move();break;
                case "create": cmd = new Create(); break;
                case "bookmarksSave": cmd = new BookmarksSave();break;
                case "bookmarksRefresh": cmd = new BookmarksRefresh();break;
                case "zip": cmd = new Zip();break;
                case "downloadUrl": cmd = new Download();break;
                default: throw new CommanderException("Invalid command");
            }
            cmd.setApp(mApp);
            cmd.setSocket(currentConnection);
            cmd.setParams(params);
            // process must run before CommandResponse reads the command's status and data.
            cmd.process();
            CommandResponse commandResponse = new CommandResponse(cmd);
            response = commandResponse.getResponse();
        } catch (JSONException e) {
            // Any JSON problem in the params or the output is reported with a fixed message
            // instead of the exception text.
            response = this.getErrorResponse("Invalid data processing");
        } catch (CommanderException e) {
            response = this.getErrorResponse(e.getMessage());
        }

        return response;
    }

    /**
     * If building the object fails, the stack trace is logged and whatever was put so far is
     * returned.
     */
    public String getErrorResponse(String error) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status","error");
            obj.put("message",error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

}
