/*
 * Moves the listed paths into params.dest, creating that folder if needed, and answers with a
 * listing of dest. Unlike Rename and Del, the moving happens in process(), which also builds the
 * Dir that the getters delegate to.
 */
package plus.folder.app.cmds;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plus.folder.app.CommanderException;

public class Move extends AbstractCommand{

    Dir dir;
    String destPath;

    @Override
    public String getResponseCommand() {
        return dir.getResponseCommand();
    }

    @Override
    public void process() throws JSONException, CommanderException {
        JSONObject params = this.getParams();
        destPath = params.getString("dest");
        File dest = new File(destPath);
        if(!dest.exists()) {
            dest.mkdirs();
        }

        JSONArray paths = params.getJSONArray("paths");
        for(int i=0; i<paths.length(); i++){
            File source = new File(paths.getString(i));
            // Each source keeps its name, so /sdcard/A/x.jpg moved into /sdcard/B becomes
            // /sdcard/B/x.jpg.
            File target = new File(dest.getAbsolutePath()+"/"+source.getName());
            // An existing, different target is never overwritten, and renameTo() reports failure
            // by returning false. The loop stops at the first failure, and moves already done stay
            // done.
            if ((target.exists() && !target.equals(source)) || !source.renameTo(target)) {
                throw new CommanderException("Unable to move " + source.getName());
            }
        }

        dir = new Dir(destPath);
        dir.setApp(mApp);
    }

    @Override
    public JSONObject getResponseData() throws CommanderException, JSONException {
        return dir.getResponseData();
    }
}
