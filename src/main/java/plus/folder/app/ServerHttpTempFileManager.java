package plus.folder.app;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.List;

/**
 * NanoHTTPD temp-file manager that creates temp files in a chosen directory, falling back to
 * java.io.tmpdir when path is null. It remembers every file it creates so clear can delete them
 * all.
 */
public class ServerHttpTempFileManager implements NanoHTTPD.TempFileManager {

    private final String tmpdir;
    private final List<NanoHTTPD.TempFile> tempFiles;

    public ServerHttpTempFileManager(String path) {
        if (path == null) {
            tmpdir = System.getProperty("java.io.tmpdir");
        } else {
            tmpdir = path;
        }
        tempFiles = new ArrayList<NanoHTTPD.TempFile>();
    }

    @Override
    public NanoHTTPD.TempFile createTempFile() throws Exception {
        NanoHTTPD.DefaultTempFile tempFile = new NanoHTTPD.DefaultTempFile(tmpdir);
        tempFiles.add(tempFile);
        return tempFile;
    }

    @Override
    public void clear() {
        for (NanoHTTPD.TempFile file : tempFiles) {
            try {
                file.delete();
            } catch (Exception ignored) {
            }
        }
        tempFiles.clear();
    }

}
