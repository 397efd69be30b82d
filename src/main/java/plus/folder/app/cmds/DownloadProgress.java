/*
 * Carries one progress report for a download as a downloadProgress response with the URL, the
 * whole percent and the status. Download builds a new one for every report and passes the
 * requested URL, which is what ties a report to its download.
 */
package plus.folder.app.cmds;

import org.json.JSONException;
import org.json.JSONObject;

import plus.folder.app.CommanderException;

public class DownloadProgress extends AbstractCommand {

    String url;
    int percent;
    String status;

    public DownloadProgress(String url, int percent, String status) {
        this.url = url;
        this.percent = percent;
        this.status = status;
    }

    @Override
    public String getResponseCommand() {
        return "downloadProgress";
    }

    @Override
    public JSONObject getResponseData() throws CommanderException, JSONException {
        JSONObject data = new JSONObject();
        data.put("url", url);
        data.put("percent", percent);
        data.put("status", status);
        return data;
    }
}
