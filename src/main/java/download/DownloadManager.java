/*
 * Process-wide set of the download keys that are running now; download classes mark keys, and any
 * caller can query them.
 */
package download;

import java.util.HashSet;
import java.util.Set;

/** Which download jobs (by key, see downloadkey.DownloadKeys) are running now. */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    private final Set<String> running = new HashSet<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isRunning(String key) {
        return running.contains(key);
    }

    /**
     * Package-private, so only this package changes the set. Adding a key that is present or
     * removing one that is absent changes nothing.
     */
    synchronized void setRunning(String key, boolean isRunning) {
        if (isRunning) {
            running.add(key);
        } else {
            running.remove(key);
        }
    }
}
