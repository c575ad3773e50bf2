/*
 * Builds raw HTTP/1.1 response heads for the local stream server and writes them as UTF-8 bytes to
 * the caller's stream: a 200 full answer, a 206 partial answer, or a whole 404 answer. The 404
 * writer also sends its body and closes the stream. The 200 and 206 writers send only the head, so
 * the caller writes exactly Content-Length body bytes after them. Every head says Connection:
 * close, so each answer is the last on its connection.
 */
package stream;

import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * HTTP/1.1 response headers for the local stream server.
 */
public class StreamUtil {

    private static final String CRLF = "\r\n";

    /** Mime type from the file extension; application/octet-stream when unknown. */
    public static String getMimeType(String path) {
        // When this lookup finds no extension, the text after the last dot is used instead; for
        // example "pic.JPG" gives "JPG".
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        if (ext == null || ext.isEmpty()) {
            // A null path gives dot -1, so ext becomes empty and the lookup below is skipped.
            int dot = path == null ? -1 : path.lastIndexOf('.');
            ext = dot < 0 ? "" : path.substring(dot + 1);
        }
        // The extension is lower-cased so that "JPG" and "jpg" look up the same entry.
        String mime = ext.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return mime == null ? "application/octet-stream" : mime;
    }

    /** 200 answer of length bytes. */
    public static void writeHeader(OutputStream os, int length, String mime) throws IOException {
        write(os, "HTTP/1.1 200 OK" + CRLF
                + "Content-Type: " + mime + CRLF
                + "Content-Length: " + length + CRLF
                + "Accept-Ranges: bytes" + CRLF
                + "Connection: close" + CRLF + CRLF);
    }

    /** 206 answer of length bytes from start to end (exclusive) of a resource of total bytes. */
    public static void writeRangeHeader(OutputStream os, int length, String mime, int start, int end,
                                        int total) throws IOException {
        // HTTP's range end is inclusive, so the exclusive end is lowered by one: start 0, end
        // 1024, total 5000 gives "bytes 0-1023/5000". Math.max keeps the end from falling below
        // start, so start 100, end 100 gives "100-100".
        write(os, "HTTP/1.1 206 Partial Content" + CRLF
                + "Content-Type: " + mime + CRLF
                + "Content-Length: " + length + CRLF
                + "Accept-Ranges: bytes" + CRLF
                + "Content-Range: bytes " + start + "-" + Math.max(start, end - 1) + "/" + total + CRLF
                + "Connection: close" + CRLF + CRLF);
    }

    /** 404 answer for url; the stream is closed. */
    public static void writeError(OutputStream os, String url) throws IOException {
        // The body is encoded first so that Content-Length is its UTF-8 byte count, not its
        // character count.
        byte[] body = ("Not found: " + url).getBytes(StandardCharsets.UTF_8);
        write(os, "HTTP/1.1 404 Not Found" + CRLF
                + "Content-Type: text/plain; charset=utf-8" + CRLF
                + "Content-Length: " + body.length + CRLF
                + "Connection: close" + CRLF + CRLF);
        os.write(body);
        os.flush();
        // The stream is closed here, so the caller must not write to it after this call.
        os.close();
    }

    private static void write(OutputStream os, String text) throws IOException {
        os.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
