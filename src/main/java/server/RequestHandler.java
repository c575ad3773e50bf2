package server;

import java.io.IOException;
import java.io.OutputStream;

/** Answers one request of the local media server by writing the whole HTTP response to out. */
public interface RequestHandler {

    /** Handles request (its url) for bytes min..max (-1: no range); false when it was refused. */
    boolean handleRequest(OutputStream out, String request, int min, int max) throws IOException;

    /** Whether this handler takes requests. */
    boolean b();

    boolean isOpen();
}
