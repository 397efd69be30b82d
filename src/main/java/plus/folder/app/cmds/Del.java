/*
 * Deletes one or more paths from params.path, recursing into directories, and answers with a Dir
 * listing. process() only picks the folder to list: the first path's parent, or the external
 * storage root when that parent is gone. The deletion itself happens in getResponseData() just
 * before the listing is built, so the list shows the result.
 */
package plus.folder.app.cmds;

import android.os.Environment;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plus.folder.app.CommanderException;

public class Del extends AbstractCommand {

    Dir responseDir;

    @Override
    public String getResponseCommand() {
        return responseDir.getResponseCommand();
    }

    @Override
    public JSONObject getResponseData() throws JSONException, CommanderException {
        this.deletePath();
        return responseDir.getResponseData();
    }


    @Override
    public void process() throws JSONException {
        // An empty path array makes getString(0) throw JSONException. With ["/sdcard/x/a",
        // "/sdcard/y/b"] both are deleted but only /sdcard/x is listed.
        JSONArray pathList = this.getParams().getJSONArray("path");
        File f = new File(pathList.getString(0));
        responseDir = null;
        if(f.getParentFile().exists()) {
            responseDir = new Dir(f.getParent());
        } else {
            String extStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
            responseDir = new Dir(extStorage);
        }
        responseDir.setApp(this.mApp);
    }

    private void deletePath() throws JSONException {
        JSONArray pathList = this.getParams().getJSONArray("path");
        for(int i=0; i<pathList.length(); i++) {
            String pathToDelete = pathList.getString(i);
            File f = new File(pathToDelete);
            if(f.isDirectory()) {
                deleteRecursive(f);
            } else {
                // The result of delete() is ignored, so a file that can't be removed stays without
                // any error.
                f.delete();
            }
        }
    }

    private void deleteRecursive(File fileOrDirectory) {
        // Children go first because File.delete() can't remove a directory that still has entries.
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            // listFiles() returns null when the directory can't be read
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        fileOrDirectory.delete();
    }
}
