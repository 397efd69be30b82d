/*
 * Hands NanoHTTPD temp file managers that are built on the path given to the constructor.
 */
package plus.folder.app;

import fi.iki.elonen.NanoHTTPD;

public class ServerHttpTempFileManagerFactory implements NanoHTTPD.TempFileManagerFactory {

    /**
     * The path is static, so constructing any factory changes the path that every factory's
     * create() uses from then on.
     */
    private static String path;

    public ServerHttpTempFileManagerFactory(String path) {
        ServerHttpTempFileManagerFactory.path = path;
    }

    @Override
    public NanoHTTPD.TempFileManager create() {
        return new ServerHttpTempFileManager(path);
    }
}
