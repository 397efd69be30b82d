/*
 * Renames params.path to params.newName in the same folder and answers with a listing. The Dir is
 * built in process() on the old path, and renaming happens later in getResponseData(). After that
 * the old path no longer exists, so Dir falls back to its parent: /sdcard/a.txt renamed to b.txt
 * lists /sdcard.
 */
package plus.folder.app.cmds;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import plus.folder.app.CommanderException;

public class Rename extends AbstractCommand {

    Dir responseCmd;

    @Override
    public String getResponseCommand() {
        return responseCmd.getResponseCommand();
    }

    @Override
    public JSONObject getResponseData() throws JSONException, CommanderException {
        this.renamePath();
        return responseCmd.getResponseData();
    }


    @Override
    public void process() throws JSONException {
        responseCmd = new Dir(this.getParams().getString("path"));
        responseCmd.setApp(this.mApp);
    }

    private void renamePath() throws JSONException, CommanderException {
        File oldFile = new File(this.getParams().getString("path"));
        File newFile = new File(oldFile.getParent(), this.getParams().getString("newName"));
        // the same name in other letter case is the same file where names ignore case
        if ((newFile.exists() && !newFile.getName().equalsIgnoreCase(oldFile.getName())) || !oldFile.renameTo(newFile)) {
            throw new CommanderException("Unable to rename");
        }
    }

}
