/*
 * Sends a click as a behaviour event under the caller's event id, with the page as its only
 * parameter.
 */
package stat;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts clicks of the reading screen, as behaviour events.
 */
public class ClickStatistics {

    private static final ClickStatistics INSTANCE = new ClickStatistics();

    public static ClickStatistics getInstance() {
        return INSTANCE;
    }

    /**
     * A new map is built on each call, and a null page is put in as a null value.
     */
    public void recordClick(String eventId, String page) {
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        BEvent.event(eventId, map);
    }
}
