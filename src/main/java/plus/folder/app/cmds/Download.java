/*
 * Downloads a URL into a folder on a background thread and reports progress over the command's
 * WebSocket. process() reads params.url and params.path and starts the thread, so the immediate
 * reply carries only an empty data object. downloadFile() then picks a file name and streams the
 * body to disk. updateProgress() sends downloadProgress messages, wrapped in CommandResponse,
 * through the socket given by setSocket(), so that socket must be set before progress is reported.
 */
package plus.folder.app.cmds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import plus.folder.app.CommandResponse;
import plus.folder.app.CommanderException;

public class Download extends AbstractCommand {

    public final String STATUS_DOWNLOADING = "downloading";
    public final String STATUS_FINISHED = "finished";

    public Download() {
        // default constructor
    }

    @Override
    public String getResponseCommand() {
        return "download";
    }

    @Override
    public void process() throws JSONException {

        final String paramUrl = this.getParams().getString("url");
        final String paramPath = this.getParams().getString("path");

        // The transfer runs on its own thread so process() returns at once.
        Thread bg = new Thread(new Runnable() {
            @Override
            public void run() {
                downloadFile(paramUrl, paramPath);
            }
        });
        bg.start();
    }

    private void downloadFile(String paramUrl, String destPath) {

        File file = null;
        // status starts as error, so any caught exception leaves it there and the final report is
        // 0 with error.
        String status = STATUS_ERROR;

        try {
            URL url = new URL(paramUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.connect();
            // Reading the response code makes sure the response has arrived before its headers are
            // read.
            urlConnection.getResponseCode();
            String outputFilename = null;

            String headerField = urlConnection.getHeaderField("Content-Disposition");
            // Takes the name after filename=, with or without a quote, up to a quote or semicolon,
            // so attachment; filename="report.pdf" gives report.pdf. A missing header is matched
            // as an empty string, so find() simply fails.
            Matcher filename = Pattern.compile("(?i)^.*filename=\"?([^\";]+)").matcher(headerField != null ? headerField : "");
            if(filename.find()) {
                outputFilename = filename.group(1);
            } else {
                outputFilename = paramUrl.substring(paramUrl.lastIndexOf('/') + 1);
                if(outputFilename == null || outputFilename.length() == 0) {
                    // The empty case gets a generated name built from a random value.
                    outputFilename = "file"+Long.toHexString(Double.doubleToLongBits(Math.random()));
                }
            }

            // getName() keeps only the last name component, so a suggested name like a/b.txt is
            // saved as b.txt directly in destPath.
            file = new File(destPath, new File(outputFilename).getName());
            FileOutputStream fileOutput = new FileOutputStream(file);
            InputStream inputStream = urlConnection.getInputStream();

            // download screen progress
            int totalSize = urlConnection.getContentLength();
            int downloadedSize = 0;
            // Reads in chunks of 100 KB.
            byte[] buffer = new byte[1024*100];
            int bufferLength = 0;
            int percent = 0;

            while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;

                double tmpProgress = (double)downloadedSize/totalSize;
                double tmpPercent = Math.floor(100.0 * tmpProgress);
                // A message goes out only when the whole percent changes, so there are at most
                // about 100 per download. With totalSize 1,000,000, after 102,400 bytes the ratio
                // is 0.10240, floored to 10, and 10 is reported.
                if(totalSize > 0 && percent != (int)tmpPercent) {
                    percent = (int) tmpPercent;
                    updateProgress(paramUrl, percent, STATUS_DOWNLOADING);
                }
            }
            fileOutput.close();
            status = STATUS_FINISHED;

        } catch (MalformedURLException e) {
            // A partly written file is removed when the download fails.
            if(file != null && file.exists()) {
                file.delete();
            }
        } catch (ProtocolException e) {
            if(file != null && file.exists()) {
                file.delete();
            }
        } catch (IOException e) {
            if(file != null && file.exists()) {
                file.delete();
            }
        }

        // The final report is always sent: 100 with finished, or 0 with error.
        updateProgress(paramUrl, status.equals(STATUS_FINISHED) ? 100 : 0, status);
    }

    private void updateProgress(String url, int percent, String status) {
        DownloadProgress p = new DownloadProgress(url, percent, status);
        CommandResponse res = new CommandResponse(p);
        // Errors while building the message are only printed, and the download result is
        // unaffected.
        try {
            this.socket.send(res.getResponse());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (CommanderException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject getResponseData() throws CommanderException, JSONException {
        // The immediate reply has no data, and results arrive through downloadProgress messages.
        return new JSONObject();
    }
}
