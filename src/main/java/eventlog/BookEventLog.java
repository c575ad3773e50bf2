/*
 * Records the book's gift dialog or gift page being shown as behaviour events in BEvent. Both
 * public methods go through log, which adds the book's id and name.
 */
package eventlog;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/** Behaviour events of the gift pages opened from a book. */
public class BookEventLog {

    public static void logGiftDialog(String bookId, String bookName) {
        log("gift_dialog_show", bookId, bookName);
    }

    public static void logGiftPage(String bookId, String bookName) {
        log("gift_page_show", bookId, bookName);
    }

    private static void log(String event, String bookId, String bookName) {
        // A new map is made for each event, under the keys "bid" and "bn".
        Map<String, String> map = new HashMap<>();
        map.put("bid", bookId);
        map.put("bn", bookName);
        BEvent.event(event, map);
    }
}
