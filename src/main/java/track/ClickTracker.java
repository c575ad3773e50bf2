/*
 * A singleton that sends one behaviour event per reading menu click, using the given event id and
 * the clicked target as the only parameter.
 */
package track;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Clicks of the reading menu buttons, as behaviour events.
 */
public class ClickTracker {

    private static final ClickTracker INSTANCE = new ClickTracker();

    public static ClickTracker getInstance() {
        return INSTANCE;
    }

    public void trackClick(String eventId, String target) {
        Map<String, String> map = new HashMap<>();
        // A null target is still put, because HashMap accepts null values.
        map.put("target", target);
        BEvent.event(eventId, map);
    }
}
