/*
 * Sends each reading menu action as one "reading_menu_action" behaviour event that carries the
 * book id and the action.
 */
package track;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Actions of the reading menu, as behaviour events.
 */
public class ReadMenuTracker {

    public static void trackMenuAction(String bookId, String action) {
        Map<String, String> map = new HashMap<>();
        map.put("book_id", bookId);
        map.put("action", action);
        BEvent.event("reading_menu_action", map);
    }
}
