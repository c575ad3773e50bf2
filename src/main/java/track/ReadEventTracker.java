/*
 * Static helpers that each build a fresh string map and send it as one behaviour event. The four
 * setting methods all send "reading_setting" and differ only in which of item, val and state they
 * add. Exposures go out as "reading_exposure" and toolbar clicks as "reading_toolbar_click".
 */
package track;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Setting changes, exposures and clicks of the reading toolbar, as behaviour events.
 */
public class ReadEventTracker {

    /**
     * Carries only the book id and the value, with no item key.
     */
    public static void trackSetting(String bookId, String value) {
        Map<String, String> map = new HashMap<>();
        map.put("book_id", bookId);
        map.put("val", value);
        BEvent.event("reading_setting", map);
    }

    public static void trackSettingValue(String bookId, String item, String value) {
        Map<String, String> map = new HashMap<>();
        map.put("book_id", bookId);
        map.put("item", item);
        map.put("val", value);
        BEvent.event("reading_setting", map);
    }

    public static void trackSettingValueState(String bookId, String item, String value, boolean state) {
        Map<String, String> map = new HashMap<>();
        map.put("book_id", bookId);
        map.put("item", item);
        map.put("val", value);
        // The map holds only strings, so the boolean is sent as "1" or "0".
        map.put("state", state ? "1" : "0");
        BEvent.event("reading_setting", map);
    }

    public static void trackSettingState(String bookId, String item, boolean state) {
        Map<String, String> map = new HashMap<>();
        map.put("book_id", bookId);
        map.put("item", item);
        map.put("state", state ? "1" : "0");
        BEvent.event("reading_setting", map);
    }

    public static void trackExposure(String eventKey, String bookId, String block) {
        Map<String, String> map = new HashMap<>();
        map.put("event_key", eventKey);
        map.put("book_id", bookId);
        map.put("block", block);
        BEvent.event("reading_exposure", map);
    }

    /**
     * Only the target tells one toolbar click from another, since every click uses the same event
     * name.
     */
    public static void onClick(String bookId, String target) {
        Map<String, String> map = new HashMap<>();
        map.put("book_id", bookId);
        map.put("target", target);
        BEvent.event("reading_toolbar_click", map);
    }
}
