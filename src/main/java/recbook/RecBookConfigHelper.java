package recbook;

import org.json.JSONObject;

/** The extra config (JSON) of the book-recommendation ad at a chapter's end. */
public class RecBookConfigHelper {

    /** {"bookKey": key}: the ad recommends books near the one being read. */
    public static String getConfig(String bookKey) {
        JSONObject json = new JSONObject();
        try {
            json.put("bookKey", bookKey == null ? "" : bookKey);
        } catch (Exception e) {
            return "{}";
        }
        return json.toString();
    }
}
