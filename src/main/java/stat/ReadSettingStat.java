/*
 * Sends one reading_setting_click event per call, carrying the book id, the setting item and its
 * value as given, in a map built for that call.
 */
package stat;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Clicks of the reading settings, as behaviour events.
 */
public class ReadSettingStat {

    public static void onSettingClick(String bookId, String item, String value) {
        Map<String, String> map = new HashMap<>();
        map.put("book_id", bookId);
        map.put("item", item);
        map.put("val", value);
        BEvent.event("reading_setting_click", map);
    }
}
