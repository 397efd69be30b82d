/*
 * Tests the commands a browser sends over the WebSocket: listing, creating, renaming, moving,
 * deleting, bookmarks, zip, malformed messages and URL downloads. Each test works in the
 * TemporaryFolder root, sends a command with params through Browser.ask and reads the next message
 * as its answer. Many commands answer with a dir listing of the folder they changed, which listing
 * turns into a compact name list. Errors come back as status error with a message and leave the
 * files as they were.
 */
package plus.folder.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class WebSocketCommandsTest extends AppTestBase {

    private Browser browser;
    private File root;

    @Before
    public void connectBrowser() throws Exception {
        browser = connect();
        root = tmp.getRoot();
    }

    /**
     * Needs an even count, with each key at an even index followed by its value; a File value is
     * stored as its path string.
     */
    private static JSONObject params(Object... keysAndValues) throws Exception {
        JSONObject params = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            params.put((String) keysAndValues[i], value instanceof File ? ((File) value).getPath() : value);
        }
        return params;
    }

    /** The names in a dir answer, with a slash after folders. */
    private static String listing(JSONObject answer) throws Exception {
        assertEquals("dir", answer.getString("cmd"));
        JSONArray files = answer.getJSONObject("data").getJSONArray("files");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < files.length(); i++) {
            // For example, a file a.txt and a folder sub give [a.txt, sub/].
            names.add(files.getJSONObject(i).getString("name") + (files.getJSONObject(i).getBoolean("is_dir") ? "/" : ""));
        }
        return names.toString();
    }

    @Test
    public void welcomeCarriesAuthHttpServerAndStorage() throws Exception {
        assertEquals("welcome", browser.welcome.getString("cmd"));
        JSONObject data = browser.welcome.getJSONObject("data");
        assertEquals(app().getAuthKey(), data.getString("auth"));
        assertEquals("http://127.0.0.1:32113", data.getString("http_server"));
        // The sixth storage entry must be the root path /, so this check depends on that position.
        assertEquals("/", data.getJSONArray("storage").getJSONObject(5).getString("path"));
    }

    @Test
    public void dirListsAFolderAndAnswersAnErrorForAMissingOne() throws Exception {
        tmp.newFolder("sub");
        tmp.newFile("a.txt");
        assertEquals("[a.txt, sub/]", listing(browser.ask("dir", params("path", root))));
        // A path whose parent is missing too gives an error object with only status and message,
        // and no cmd.
        assertEquals("{\"status\":\"error\",\"message\":\"Directory not exists\"}",
                browser.ask("dir", params("path", new File(root, "missing/child"))).toString());
    }

    @Test
    public void createMakesAFolderAndATextFileWithTheirParents() throws Exception {
        File folder = new File(root, "new/folder");
        // For a folder, the answer lists the new folder itself, still empty; for a text file, it
        // lists the folder that holds it, and missing parents such as deep/er are made as well.
        assertEquals("[]", listing(browser.ask("create", params("path", folder, "type", "folder"))));
        assertTrue(folder.isDirectory());

        File note = new File(root, "deep/er/note.txt");
        assertEquals("[note.txt]", listing(browser.ask("create", params("path", note, "type", "textFile"))));
        assertTrue(note.isFile());

        // Any type other than folder or textFile is refused with Invalid type.
        assertEquals("Invalid type", browser.ask("create", params("path", note, "type", "image")).getString("message"));
    }

    @Test
    public void renameAndMoveChangeTheFiles() throws Exception {
        File a = tmp.newFile("a.txt");
        File c = tmp.newFile("c.txt");
        // Renaming onto a name that already exists fails and leaves the source in place; a free
        // name answers with the listing of the same folder.
        assertEquals("Unable to rename", browser.ask("rename", params("path", a, "newName", "c.txt")).getString("message"));
        assertTrue(a.exists());
        assertEquals("[b.txt, c.txt]", listing(browser.ask("rename", params("path", a, "newName", "b.txt"))));

        File dest = new File(root, "moved");
        JSONArray paths = new JSONArray().put(new File(root, "b.txt").getPath()).put(c.getPath());
        // move answers with the listing of dest, which did not exist before; both files leave
        // root, which then holds only moved.
        assertEquals("[b.txt, c.txt]", listing(browser.ask("move", params("dest", dest, "paths", paths))));
        assertEquals("[moved]", java.util.Arrays.toString(root.list()));

        c.createNewFile();
        // Moving onto a name already taken in dest fails, names the file in the message and leaves
        // the source in place.
        assertEquals("Unable to move c.txt", browser.ask("move", params("dest", dest, "paths", new JSONArray().put(c.getPath()))).getString("message"));
        assertTrue(c.exists());
    }

    @Test
    public void delRemovesAFolderWithFilesAndAFile() throws Exception {
        File folder = tmp.newFolder("full");
        new File(folder, "inner").mkdir();
        new File(folder, "inner/x.txt").createNewFile();
        File file = tmp.newFile("f.txt");
        tmp.newFile("keep.txt");
        JSONArray paths = new JSONArray().put(folder.getPath()).put(file.getPath());
        // del takes its paths as a JSONArray under the key path, removes a folder with nested
        // content, and answers with the listing of what remains.
        assertEquals("[keep.txt]", listing(browser.ask("del", params("path", paths))));
        assertFalse(folder.exists());
    }

    @Test
    public void bookmarksAreSavedThenRefreshed() throws Exception {
        // Before anything is saved, a refresh answers with an empty data object.
        assertEquals("{\"status\":\"ok\",\"cmd\":\"bookmarksRefresh\",\"data\":{}}",
                browser.ask("bookmarksRefresh", params()).toString());
        JSONObject bookmarks = params("Music", "/sdcard/Music", "Work", root);
        // bookmarksSave answers as bookmarksRefresh with the saved object, and a later refresh
        // reads back the same JSON.
        JSONObject saved = browser.ask("bookmarksSave", bookmarks);
        assertEquals("bookmarksRefresh", saved.getString("cmd"));
        assertEquals(bookmarks.toString(), saved.getJSONObject("data").toString());
        assertEquals(bookmarks.toString(), browser.ask("bookmarksRefresh", params()).getJSONObject("data").toString());

        // The directory delete succeeds only because the file inside it was removed first; with
        // the directory gone, the save must fail.
        new File(app().getStorageDirectory(), "bookmarks.json").delete();
        new File(app().getStorageDirectory()).delete();
        assertEquals("Unable to save bookmarks", browser.ask("bookmarksSave", bookmarks).getString("message"));
    }

    @Test
    public void zipAnswersItsMessage() throws Exception {
        // zip answers with a showMessage carrying a fixed success message.
        assertEquals("{\"status\":\"ok\",\"cmd\":\"showMessage\",\"data\":{\"message\":\"Zippowanie\",\"level\":\"success\"}}",
                browser.ask("zip", params()).toString());
    }

    @Test
    public void messagesThatAreNotCommandsAnswerAnError() throws Exception {
        // Text that is not JSON and JSON without cmd both answer status error; an unknown cmd
        // answers Invalid command.
        browser.send("not json");
        assertEquals("error", browser.next().getString("status"));
        browser.send("{\"params\":{}}");
        assertEquals("error", browser.next().getString("status"));
        browser.send("{\"cmd\":\"search\"}");
        assertEquals("Invalid command", browser.next().getString("message"));
    }

    /** The statuses that a downloadUrl's progress brings, the answer "download" in any place among them. */
    private List<String> download(String url) throws Exception {
        browser.send(new JSONObject().put("cmd", "downloadUrl").put("params", params("url", url, "path", root)).toString());
        List<String> progress = new ArrayList<>();
        boolean answered = false;
        // Stopping at the answer alone could leave a progress message in the queue, where the next
        // download would read it.
        while (!answered || !(progress.contains("finished") || progress.contains("error"))) {
            JSONObject message = browser.next();
            if (message.getString("cmd").equals("download")) {
                answered = true;
            } else {
                assertEquals(url, message.getJSONObject("data").getString("url"));
                progress.add(message.getJSONObject("data").getString("status"));
            }
        }
        return progress;
    }

    @Test
    public void downloadUrlSavesTheServedBytesWithProgress() throws Exception {
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler picks the name source by path: an attachment filename, an inline
        // disposition, a filename with a folder part, no header at all, and a 404 for /gone.
        web.createContext("/", exchange -> {
            byte[] body = "served bytes".getBytes();
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/report")) {
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report.txt\"");
            } else if (path.equals("/view.txt")) {
                exchange.getResponseHeaders().add("Content-Disposition", "inline");
            } else if (path.equals("/2026")) {
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"2026/summary.txt\"");
            }
            exchange.sendResponseHeaders(path.equals("/gone") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        web.start();
        String server = "http://127.0.0.1:" + web.getAddress().getPort();

        // The saved name comes from the attachment filename when there is one, and otherwise from
        // the URL's last path segment, even when the disposition is inline; a filename with a
        // folder part keeps only its last part.
        assertEquals("[downloading, finished]", download(server + "/report").toString());
        assertEquals("served bytes", new String(Files.readAllBytes(new File(root, "report.txt").toPath())));
        assertEquals("[downloading, finished]", download(server + "/plain.txt").toString());
        assertEquals("served bytes", new String(Files.readAllBytes(new File(root, "plain.txt").toPath())));
        assertEquals("[downloading, finished]", download(server + "/view.txt").toString());
        assertTrue(new File(root, "view.txt").exists());
        assertEquals("[downloading, finished]", download(server + "/2026").toString());
        assertTrue(new File(root, "summary.txt").exists());
        // A 404 yields only an error status and leaves no file behind.
        assertEquals("[error]", download(server + "/gone").toString());
        assertFalse(new File(root, "gone").exists());
        web.stop(0);
    }
}
