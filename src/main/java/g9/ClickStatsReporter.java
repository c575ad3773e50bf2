package g9;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Click and show events of the reader's menus and settings pages.
 */
public class ClickStatsReporter {

    private static Map<String, String> params(String bookId, String type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("page_type", "reading");
        map.put("page_key", bookId == null ? "" : bookId);
        map.put("cli_res_type", type);
        return map;
    }

    public static void reportClick(String bookId, String type) {
        BEvent.clickEvent(params(bookId, type), true, null);
    }

    public static void reportClickWithValue(String bookId, String type, String value) {
        Map<String, String> map = params(bookId, type);
        map.put("cli_res_name", value == null ? "" : value);
        BEvent.clickEvent(map, true, null);
    }

    /** A switch of the reader settings page. */
    public static void reportSettingClick(String bookId, String type) {
        Map<String, String> map = params(bookId, type);
        map.put("page_type", "read_setting");
        BEvent.clickEvent(map, true, null);
    }

    /** The reader settings page was shown, opened from a book or not. */
    public static void reportSettingShow(String bookId, boolean fromBook) {
        Map<String, String> map = params(bookId, "expose");
        map.put("page_type", "read_setting");
        map.put("from", fromBook ? "book" : "setting");
        BEvent.showEvent(map, true, null);
    }
}
