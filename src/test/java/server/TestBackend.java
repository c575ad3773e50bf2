package server;

import com.torbedor.iReader.app.URL;

import java.net.ServerSocket;
import java.net.URI;

/**
 * The backend replacement for tests. The app reads its base URL once per class loader
 * (URL.URL_BASE), so every test serves on the port that it holds; when no test has fixed the
 * address yet, a free port of this machine is picked first.
 */
public final class TestBackend {

    private TestBackend() {
    }

    /** The port of the app's backend address, picking a free one when none is set yet. */
    public static int port() throws Exception {
        if (System.getProperty(URL.PROPERTY_BASE_URL) == null) {
            try (ServerSocket s = new ServerSocket(0)) {
                System.setProperty(URL.PROPERTY_BASE_URL, "http://127.0.0.1:" + s.getLocalPort());
            }
        }
        return URI.create(URL.URL_BASE).getPort();
    }

    /** Starts BackendServer (unless it runs) on that port; returns the port. */
    public static int start() throws Exception {
        return BackendServer.start(port());
    }

    /** Starts it with its state cleared (no users, codes or groups of an earlier test). */
    public static int startFresh() throws Exception {
        BackendServer.reset();
        return start();
    }
}
