/*
 * Sends one reading_page_effect behaviour event per call, tagging the book and whether the footer
 * is shown.
 */
package report;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Switches of the page turning effect, as behaviour events.
 */
public class PageEffectReporter {

    public static void reportScrollEffect(String bookName, String bookId, boolean footerShown, boolean selected) {
        Map<String, String> map = new HashMap<>();
        map.put("book_name", bookName);
        map.put("book_id", bookId);
        map.put("footer", footerShown ? "1" : "0");
        // The value is inverted: selected true reports scroll_off, false reports scroll_on.
        map.put("val", selected ? "scroll_off" : "scroll_on");
        BEvent.event("reading_page_effect", map);
    }
}
