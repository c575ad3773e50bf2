/*
 * Each method writes its text as UTF-8 and flushes. After writeHeader or writeRangeHeader the
 * caller writes the body itself, while writeError sends a whole response and closes the stream.
 */
package server;

import java.io.IOException;
import java.io.OutputStream;

/** HTTP/1.1 response heads of the local media server. */
public class ResponseWriter {

    public static void writeHeader(OutputStream out, int contentLength, String mimeType) throws IOException {
        write(out, "HTTP/1.1 200 OK\r\n"
                + "Content-Type: " + mimeType + "\r\n"
                + "Content-Length: " + contentLength + "\r\n"
                + "Accept-Ranges: bytes\r\n"
                + "Connection: close\r\n\r\n");
    }

    /**
     * The range is inclusive. For example, bytes 100-199 of 1000 need contentLength 100 and send
     * "Content-Range: bytes 100-199/1000".
     */
    public static void writeRangeHeader(OutputStream out, int contentLength, String mimeType, int start, int end,
                                        int total) throws IOException {
        write(out, "HTTP/1.1 206 Partial Content\r\n"
                + "Content-Type: " + mimeType + "\r\n"
                + "Content-Length: " + contentLength + "\r\n"
                + "Content-Range: bytes " + start + "-" + end + "/" + total + "\r\n"
                + "Accept-Ranges: bytes\r\n"
                + "Connection: close\r\n\r\n");
    }

    public static void writeError(OutputStream out, String request) throws IOException {
        // The body is ASCII, so its character count equals the byte count used in Content-Length.
        String body = "Bad request";
        write(out, "HTTP/1.1 400 Bad Request\r\n"
                + "Content-Type: text/plain\r\n"
                + "Content-Length: " + body.length() + "\r\n"
                + "Connection: close\r\n\r\n" + body);
        // Closing ends the connection; nothing more can be written after an error.
        out.close();
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
        // Flushes so that the head reaches the client before any body bytes follow.
        out.flush();
    }
}
