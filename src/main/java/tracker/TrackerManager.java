package tracker;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * Sends the tracking events held back during launch.
 */
public class TrackerManager {

    private static final TrackerManager INSTANCE = new TrackerManager();

    public static TrackerManager getInstance() {
        return INSTANCE;
    }

    /** Uploads the behaviour events still waiting. */
    public void flushPending() {
        BEvent.flush();
    }
}
