package report;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Reading menu actions, with whether ads could show, as behaviour events.
 */
public class ReadMenuReporter {

    public static void report(String bookId, String action, boolean canShowAd) {
        Map<String, String> map = new HashMap<>();
        map.put("book_id", bookId);
        map.put("action", action);
        map.put("ad", canShowAd ? "1" : "0");
        BEvent.event("reading_menu", map);
    }
}
