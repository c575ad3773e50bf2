/*
 * Every helper starts from base, which fills page_type, page_name from the book name and page_key
 * from the book id. It then adds its own fields and sends one event. reportClick and logStat both
 * send reading_click but with different field sets, and the other three fix page_type to
 * "reading".
 */
package stat;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Click and setting events of the reading screen, sent as behaviour events.
 */
public class ReadStatHelper {

    public static void reportClick(String pageType, String bookName, String bookId, String status, String value,
                                   String blockType, String blockName, Map<String, String> extra) {
        Map<String, String> map = base(pageType, bookName, bookId);
        map.put("status", status);
        map.put("val", value);
        map.put("block_type", blockType);
        map.put("block_name", blockName);
        // extra is applied last, so its keys replace status, val, block_type, block_name or any of
        // the base fields.
        if (extra != null) {
            map.putAll(extra);
        }
        BEvent.event("reading_click", map);
    }

    public static void trackScrollClick(String bookName, String bookId, boolean footerShown, boolean selected) {
        Map<String, String> map = base("reading", bookName, bookId);
        map.put("footer", footerShown ? "1" : "0");
        // status is "off" when selected is true and "on" when it is false; footer is "1" when
        // shown, else "0".
        map.put("status", selected ? "off" : "on");
        BEvent.event("reading_scroll_click", map);
    }

    public static void trackAutoReadClick(String bookName, String bookId, boolean autoReadEnabled) {
        Map<String, String> map = base("reading", bookName, bookId);
        map.put("status", autoReadEnabled ? "on" : "off");
        BEvent.event("reading_autoread_click", map);
    }

    public static void reportSetting(String bookName, String bookId, Object state) {
        Map<String, String> map = base("reading", bookName, bookId);
        // Any state is sent as its String.valueOf text: true becomes "true" and null becomes
        // "null".
        map.put("status", String.valueOf(state));
        BEvent.event("reading_setting", map);
    }

    public static void logStat(String pageType, String bookName, String bookId, String resType, String resName,
                               String blockType, String blockName, Map<String, String> extra) {
        Map<String, String> map = base(pageType, bookName, bookId);
        map.put("cli_res_type", resType);
        map.put("cli_res_name", resName);
        map.put("block_type", blockType);
        map.put("block_name", blockName);
        // As in reportClick, extra is applied last and can replace any field set above.
        if (extra != null) {
            map.putAll(extra);
        }
        BEvent.event("reading_click", map);
    }

    private static Map<String, String> base(String pageType, String bookName, String bookId) {
        Map<String, String> map = new HashMap<>();
        map.put("page_type", pageType);
        map.put("page_name", bookName);
        map.put("page_key", bookId);
        return map;
    }
}
