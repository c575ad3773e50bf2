/*
 * Sends each day/night switch as a reading_day_night event, with the book id and with the mode
 * passed through as val.
 */
package stat;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Day/night switches of the reader, as behaviour events.
 */
public class StatTracker {

    public static void trackDayNight(String bookId, String mode) {
        Map<String, String> map = new HashMap<>();
        map.put("book_id", bookId);
        map.put("val", mode);
        BEvent.event("reading_day_night", map);
    }
}
