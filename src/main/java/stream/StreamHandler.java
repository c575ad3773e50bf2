package stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Serves one book's resources (pictures, audio, video) to a web view over the local stream
 * server: writes an HTTP response for a resource url.
 */
public interface StreamHandler {

    /**
     * Writes the response for url to os. rangeStart is negative when no byte range was asked
     * for; rangeEnd is exclusive. Returns true when os is left open for the caller.
     */
    boolean writeResource(OutputStream os, String url, int rangeStart, int rangeEnd) throws IOException;

    /** Whether byte ranges (206 answers) are served. */
    boolean supportsRange();

    /** Whether the book behind the handler is still open. */
    boolean isOpen();
}
