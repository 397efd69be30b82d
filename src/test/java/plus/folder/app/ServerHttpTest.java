/*
 * Tests the app's HTTP server on port 32113 using a connected browser's auth key: download,
 * upload, thumbnail, and the error and CORS answers. Every request names a file by its absolute
 * path as the URL path and passes auth and act as query parameters. The key is taken from the
 * welcome before each test.
 */
package plus.folder.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Bitmap and BitmapFactory really encode and decode pixels, which the
 * thumbnail test reads back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerHttpTest extends AppTestBase {

    private Browser browser;
    private String key;

    @Before
    public void connectBrowser() throws Exception {
        browser = connect();
        key = browser.welcome.getJSONObject("data").getString("auth");
    }

    private static HttpURLConnection request(File file, String query) throws Exception {
        // An absolute file path begins with a slash, so it serves as the URL path unchanged.
        return (HttpURLConnection) new URL("http://127.0.0.1:32113" + file.getPath() + "?" + query).openConnection();
    }

    @Test
    public void downloadReturnsTheFilesBytes() throws Exception {
        File file = tmp.newFile("data.bin");
        Files.write(file.toPath(), "phone bytes".getBytes());
        HttpURLConnection download = request(file, "auth=" + key + "&act=download");
        assertEquals("phone bytes", new String(download.getInputStream().readAllBytes()));
    }

    @Test
    public void uploadLeavesThePostedFileInTheBrowsedFolder() throws Exception {
        File folder = tmp.newFolder("inbox");
        // The upload is made only after dir has made the inbox the browsed folder, and the posted
        // file must then appear there as up.txt.
        browser.ask("dir", new JSONObject().put("path", folder.getPath()));

        assertEquals(200, upload(new File(folder, "up.txt")));
        assertEquals("posted bytes", new String(Files.readAllBytes(new File(folder, "up.txt").toPath())));
        new File(folder, "taken").mkdir();
        // When the URL names an existing folder, the server must answer 500.
        assertEquals(500, upload(new File(folder, "taken")));
    }

    private int upload(File target) throws Exception {
        HttpURLConnection upload = request(target, "auth=" + key + "&act=upload");
        upload.setDoOutput(true);
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        // A hand-written multipart body with boundary XyZ: one part named file, with filename
        // up.txt and content posted bytes, then the closing boundary.
        upload.getOutputStream().write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"up.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nposted bytes\r\n--XyZ--\r\n").getBytes());
        return upload.getResponseCode();
    }

    @Test
    public void thumbIsASquareJpegOfTheImage() throws Exception {
        // A 640 by 400 image, red on its left half and blue on its right. The 180 by 180 JPEG must
        // still show red near its left edge and blue near its right.
        Bitmap image = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        Bitmap blue = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        new Canvas(image).drawBitmap(blue, 320, 0, null);
        File file = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        HttpURLConnection thumb = request(file, "auth=" + key + "&act=thumb");
        assertEquals("image/jpeg", thumb.getContentType());
        Bitmap small = BitmapFactory.decodeStream(thumb.getInputStream());
        assertEquals(180, small.getWidth());
        assertEquals(180, small.getHeight());
        assertTrue(Color.red(small.getPixel(10, 90)) > 200 && Color.blue(small.getPixel(10, 90)) < 50);
        assertTrue(Color.blue(small.getPixel(170, 90)) > 200 && Color.red(small.getPixel(170, 90)) < 50);
    }

    @Test
    public void wrongAuthIsForbiddenNoActIsNotFoundAndOptionsAnswersCors() throws Exception {
        File file = tmp.newFile("data.bin");
        assertEquals(403, request(file, "auth=wrong&act=download").getResponseCode());
        // With the right auth but no act, the server answers 404; an OPTIONS request is answered
        // 200 and lists the allowed methods.
        assertEquals(404, request(file, "auth=" + key).getResponseCode());
        HttpURLConnection options = request(file, "auth=" + key + "&act=upload");
        options.setRequestMethod("OPTIONS");
        assertEquals(200, options.getResponseCode());
        assertEquals("POST, PUT, GET, OPTIONS", options.getHeaderField("Access-Control-Allow-Methods"));
    }
}
