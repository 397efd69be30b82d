/*
 * Lists a directory for the dir response. The path comes from the constructor when another command
 * builds the listing, otherwise from params.path. A path that is not a directory is replaced by
 * its parent, which is how callers that hand over a file or an already removed path still get the
 * folder around it.
 */
package plus.folder.app.cmds;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plus.folder.app.Commander;
import plus.folder.app.CommanderException;
import plus.folder.app.ServerHttpTempFileManagerFactory;

public class Dir extends AbstractCommand {

    private String mPath = null;

    public Dir() {
    }

    public Dir(String path) {
        this.mPath = path;
    }

    @Override
    public String getResponseCommand() {
        return "dir";
    }

    private String getProcessPath() throws CommanderException, JSONException {
        String path;

        if (this.mPath != null) { // path given to the constructor
            path = this.mPath;
        } else if (this.getParams().has("path")) { // path from the request params
            path = this.getParams().getString("path");
        } else {
            throw new CommanderException("Path not exists");
        }

        return path;
    }

    @Override
    public JSONObject getResponseData() throws CommanderException, JSONException {
        String path = this.getProcessPath();

        // Each listing also gives the HTTP server a new temp file factory for this path, and it is
        // the path as given, before any switch to its parent.
        this.mApp.getHttpServer().setTempFileManagerFactory(new ServerHttpTempFileManagerFactory(path));

        File tmpFile = new File(path);
        // A path that no longer exists also fails isDirectory(), so a renamed /sdcard/a.txt lists
        // /sdcard.
        if (!tmpFile.isDirectory()) {
            path = tmpFile.getParent();
        }

        Commander cmd = new Commander();
        File[] data = cmd.getDirectory(path);
        JSONArray files = new JSONArray();

        for(File f : data) {
            JSONObject row = new JSONObject();
            row.put("name", f.getName());
            row.put("path", f.getAbsolutePath());
            row.put("is_dir", f.isDirectory());
            row.put("is_readable", f.canRead());
            row.put("is_writable", f.canWrite());
            row.put("is_exec", f.canExecute());
            // lastModified() is milliseconds since the epoch, or 0 when unknown.
            row.put("last_mod", f.lastModified());
            // Size is in whole kilobytes by integer division: 1536 bytes gives 1, and anything
            // under 1024 bytes gives 0.
            row.put("size", f.length() / 1024);
            files.put(row);
        }

        JSONObject result = new JSONObject();
        result.put("files", files);
        result.put("path", path);

        return result;
    }
}
