/*
 * Stores the request params as JSON text in bookmarks.json under the app's storage directory, then
 * answers with whatever the BookmarksRefresh command returns. process() must run first because it
 * creates that delegate, which also supplies the response command name.
 */
package plus.folder.app.cmds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import plus.folder.app.CommanderException;

public class BookmarksSave extends AbstractCommand {

    private BookmarksRefresh responseCmd;

    @Override
    public String getResponseCommand() {
        return responseCmd.getResponseCommand();
    }

    @Override
    public JSONObject getResponseData() throws CommanderException, JSONException {

        // Saving comes before the reply data, so a failed write raises CommanderException and no
        // refresh data is returned.
        if (!saveBookmarks()) {
            throw new CommanderException("Unable to save bookmarks");
        }

        return responseCmd.getResponseData();
    }

    @Override
    public void process() {
        responseCmd = new BookmarksRefresh();
        responseCmd.setApp(this.mApp);
    }

    private boolean saveBookmarks() {
        String json = this.getParams().toString();
        File file = new File(mApp.getStorageDirectory(), "bookmarks.json");
        boolean result = false;
        try {
            // FileOutputStream overwrites any existing file, so the whole bookmark set in params
            // replaces the old content.
            FileOutputStream fos = new FileOutputStream(file);
            // getBytes() encodes the text with the platform default charset.
            fos.write(json.getBytes());
            fos.close();

            result = true;
        } catch (FileNotFoundException e) {
            // TODO: LOG
        } catch (IOException e) {
            // TODO: LOG
        }
        return result;
    }
}
