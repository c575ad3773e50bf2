/*
 * Three helpers each build a fresh map from their arguments and send it under a fixed event name:
 * reading_menu_click, reading_menu_switch or reading_menu_action.
 */
package stat;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Clicks, switches and actions of the reading menu, as behaviour events.
 */
public class ReadLogger {

    /**
     * eventKey, bookId and block are put in as given, nulls included.
     */
    public static void logClick(String eventKey, String bookId, String block) {
        Map<String, String> map = new HashMap<>();
        map.put("event_key", eventKey);
        map.put("book_id", bookId);
        map.put("block", block);
        BEvent.event("reading_menu_click", map);
    }

    public static void logSwitch(String bookId, String item, boolean on) {
        Map<String, String> map = new HashMap<>();
        map.put("book_id", bookId);
        map.put("item", item);
        // The switch state is sent as text: true becomes "on", false becomes "off".
        map.put("status", on ? "on" : "off");
        BEvent.event("reading_menu_switch", map);
    }

    public static void logAction(String bookId, String action) {
        Map<String, String> map = new HashMap<>();
        map.put("book_id", bookId);
        map.put("action", action);
        BEvent.event("reading_menu_action", map);
    }
}
