package plus.folder.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.webkit.MimeTypeMap;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Embedded NanoHTTPD server on App's HTTP port for file transfer, with download, upload and
 * thumbnail actions chosen by the act query parameter. The request path is used directly as a
 * filesystem path. Every request must carry an auth parameter equal to App's auth key. Response
 * here is NanoHTTPD's inherited member class, not plus.folder.app.Response, because the inherited
 * type shadows the same-package one.
 */
public class ServerHttp extends NanoHTTPD {
    private App app;
    public ServerHttp(App app) throws IOException {
        super(app.getHttpPort());
        this.app = app;
        // Listening begins in the constructor, so a port that can't be bound throws IOException to
        // AppService.
        start();
    }

    @Override
    public Response serve(IHTTPSession session) {
        Response result;
        // Auth is checked first, so even a CORS preflight must carry the auth parameter in its
        // query. Without a matching key the reply is 403 and no other branch runs.
        if(session.getParms().containsKey("auth") &&
                session.getParms().get("auth").equals(app.getAuthKey())) {
            if(!session.getParms().containsKey("act")) {
                result = new Response(Response.Status.NOT_FOUND, "text/plain", "Not Found");
            }
            else if(Method.OPTIONS.equals(session.getMethod())) {
                result = new Response(Response.Status.OK, "text/plain", "");
                result.addHeader("Access-Control-Allow-Methods", "POST, PUT, GET, OPTIONS");
                result.addHeader("Access-Control-Allow-Origin", "*");
                result.addHeader("Access-Control-Allow-Headers", "origin, x-csrftoken, content-type, accept");
            }
            else {
                String actionName = session.getParms().get("act");
                switch(actionName) {
                    case "download":
                        result = downloadFile(session);
                        break;
                    case "upload":
                        result = uploadFile(session);
                        break;
                    case "thumb":
                        result = downloadThumbnail(session);
                        break;
                    default:
                        result = new Response(Response.Status.NOT_FOUND, "text/plain", "Not Found");
                        break;
                }

                // Added to every action reply, including 404s, so browsers on other origins can
                // read them.
                result.addHeader("Access-Control-Allow-Origin" , "*");
            }
        } else {
            result = new Response(Response.Status.FORBIDDEN, "text/plain", "Invalid auth param");
        }
        return result;
    }

    /**
     * For example, /dir/a.png?act=thumb&auth=KEY decodes /dir/a.png, scales and crops it to
     * 180x180, and returns it as a JPEG at quality 60, fully buffered in memory.
     */
    private Response downloadThumbnail(IHTTPSession session) {
        /* identyfikujemy żądany plik po nazwie */
        int size = 180;
        File f = new File(session.getUri());

        Response response;
        if(!f.exists()) {
            response = new Response(Response.Status.NOT_FOUND, "text/plain", "Not Found");
        } else {
            /* skaluejmy bitmapę do zadanego rozmiaru */
            Bitmap img = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(f.getAbsolutePath()), size, size);
            // A null thumbnail, as when the file isn't a decodable image, gives 404.
            if (img == null) {
                return new Response(Response.Status.NOT_FOUND, "text/plain", "Not Found");
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            img.compress(Bitmap.CompressFormat.JPEG, 60, bos);
            byte[] bitmapdata = bos.toByteArray();
            ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
            response = new Response(Response.Status.OK, "image/jpeg", bs);
        }
        return response;
    }

    /**
     * parseBody saves each uploaded part to a temporary file and fills files with each field name
     * mapped to its temp path. Every part is then moved to the same request path, so with several
     * parts the last one processed ends up there.
     */
    private Response uploadFile(IHTTPSession session) {
        File outFile = new File(session.getUri());

        Map<String, String> files = new HashMap<String, String>();

        try {
            session.parseBody(files);
        } catch (IOException e) {
            // A body that can't be parsed is answered with 404, the same as a missing resource.
            return new Response(Response.Status.NOT_FOUND, "text/plain", "Not Found");
        } catch (ResponseException e) {
            return new Response(Response.Status.NOT_FOUND, "text/plain", "Not Found");
        }
        Set keys = files.keySet();
        for(Object key : keys) {
            String location = files.get(key);
            File inFile = new File(location);
            if(!outFile.getParentFile().exists()) {
                outFile.getParentFile().mkdirs();
            }
            FileChannel source = null;
            FileChannel dest = null;
            // These flags let the finally block close only the channels that were actually opened.
            boolean destOpen = false;
            boolean sourceOpen = false;
            try {
                // a rename can't cross storage volumes: copy then
                if (!inFile.renameTo(outFile)) {
                    source = new FileInputStream(inFile).getChannel();
                    sourceOpen = true;
                    dest = new FileOutputStream(outFile).getChannel();
                    destOpen = true;
                    dest.transferFrom(source, 0, source.size());
                }
            } catch (IOException e) {
                // An I/O error ends the loop, and parts moved earlier stay where they are.
                return new Response(Response.Status.INTERNAL_ERROR, "text/plain", "Upload failed");
            } finally {
                if (sourceOpen) {
                    try {
                        source.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (destOpen) {
                    try {
                        dest.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return new Response(Response.Status.OK, "text/plain", "");
    }

    /**
     * Streams the file at the request path, taking the MIME type from its extension. For example,
     * notes.txt gives dotIndex 5 and extension txt, while .nomedia (dot at index 0) or a name
     * without a dot stays application/octet-stream.
     */
    private Response downloadFile(IHTTPSession session) {
        String outputMime = "application/octet-stream";
        File f = new File(session.getUri());

        Response response;
        if(!f.exists()) {
            response = new Response(Response.Status.NOT_FOUND, "text/plain", "Not Found");
        } else {

            int dotIndex = f.getName().lastIndexOf('.');
            if(dotIndex>0) {
                String extension = f.getName().substring(dotIndex+1);
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                outputMime = mime.getMimeTypeFromExtension(extension);
            }
            FileInputStream fis;
            try {
                fis = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                return new Response(Response.Status.NOT_FOUND, "text/plain", "Not Found");
            }
            // The open FileInputStream is handed to NanoHTTPD, which sends its content as the
            // body.
            response = new Response(Response.Status.OK, outputMime, fis);
        }
        return response;
    }
}
