/*
 * Answers the bookmarksRefresh command with the JSON object stored in bookmarks.json in the app's
 * storage directory, or with an empty object while that file does not exist.
 */
package plus.folder.app.cmds;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import plus.folder.app.CommanderException;

public class BookmarksRefresh extends AbstractCommand {

    @Override
    public String getResponseCommand() {
        return "bookmarksRefresh";
    }

    @Override
    public JSONObject getResponseData() throws CommanderException, JSONException {
        File file = new File(mApp.getStorageDirectory(), "bookmarks.json");
        if (!file.exists()) {
            return new JSONObject();
        }
        // The file is read whole into an array sized by its length. A read failure becomes a
        // CommanderException, and content that is not a JSON object throws JSONException to the
        // caller.
        byte[] json = new byte[(int) file.length()];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(json);
            in.close();
        } catch (IOException e) {
            throw new CommanderException("Unable to read bookmarks");
        }
        return new JSONObject(new String(json));
    }
}
