/*
 * Creates either a folder or an empty text file at params.path, chosen by params.type, and answers
 * with a Dir listing. process() does the creation and builds the Dir, and the two getters only
 * delegate to it.
 */
package plus.folder.app.cmds;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import plus.folder.app.CommanderException;

public class Create extends AbstractCommand{

    String path, type;
    Dir responseCmd;

    @Override
    public void process() throws JSONException, CommanderException {
        path = this.getParams().getString("path");
        type = this.getParams().getString("type");

        // A folder answers with a listing of the new folder itself, and a text file answers with
        // its parent. For example, path /sdcard/notes/a.txt creates /sdcard/notes if needed,
        // creates a.txt, and lists /sdcard/notes.
        switch (type) {
            case "folder":
                File newFolder = new File(path);
                // The mkdirs() result is not checked, so an existing folder causes no error.
                newFolder.mkdirs();
                responseCmd = new Dir(path);
                break;
            case "textFile":
                File newFile = new File(path);
                try {
                    // create the missing parent folders, not the file path itself
                    File parent = newFile.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    // createNewFile() returns false when the file already exists, and that is not
                    // treated as an error.
                    newFile.createNewFile();
                } catch(IOException e) {
                    throw new CommanderException("Unable to create file");
                }
                responseCmd = new Dir(newFile.getParent());
                break;
            default:
                // Any other type fails before responseCmd is set.
                throw new CommanderException("Invalid type");
        }
        responseCmd.setApp(this.mApp);
    }

    @Override
    public String getResponseCommand() {
        return responseCmd.getResponseCommand();
    }

    @Override
    public JSONObject getResponseData() throws CommanderException, JSONException {
        return responseCmd.getResponseData();
    }
}
