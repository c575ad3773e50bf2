/*
 * Static helpers that each build a JSON property object for one shelf click and send it to
 * SensorsDataHelper.trackEvent under a fixed event name. Every property goes through put, so one
 * field that cannot be stored never stops the event.
 */
package logger;

import com.torbedor.iReader.adThird.SensorsDataHelper;

import org.json.JSONObject;

/** Click events of the shelf head (banner book, sign-in and gold task entries). */
public class ReadRecordLogger {

    public static void logBookClick(String bookName, int bookId) {
        JSONObject obj = new JSONObject();
        put(obj, "page", "书架");
        put(obj, "block", "书架顶部banner");
        put(obj, "item_id", String.valueOf(bookId));
        put(obj, "book_name", bookName);
        SensorsDataHelper.trackEvent("click_shelf_banner", obj);
    }

    /** recyclerMode: the shelf shows as a list (else a grid). */
    public static void logTaskClick(String type, String name, boolean recyclerMode) {
        JSONObject obj = new JSONObject();
        put(obj, "page", "书架");
        put(obj, "task_type", type);
        put(obj, "button", name);
        // The boolean is sent as the text list or grid, not as true or false.
        put(obj, "shelf_style", recyclerMode ? "list" : "grid");
        SensorsDataHelper.trackEvent("click_shelf_task", obj);
    }

    /**
     * Sends the same click_shelf_task event as logTaskClick, with is_login added as a boolean.
     */
    public static void logGoldTaskClick(String type, String name, boolean recyclerMode, boolean loggedIn) {
        JSONObject obj = new JSONObject();
        put(obj, "page", "书架");
        put(obj, "task_type", type);
        put(obj, "button", name);
        put(obj, "shelf_style", recyclerMode ? "list" : "grid");
        put(obj, "is_login", loggedIn);
        SensorsDataHelper.trackEvent("click_shelf_task", obj);
    }

    /**
     * JSONObject.put declares a checked JSONException; catching it here keeps the other fields and
     * still lets the event go out.
     */
    private static void put(JSONObject obj, String key, Object value) {
        try {
            obj.put(key, value);
        } catch (Exception e) {
            // not storable: left out
        }
    }
}
