package sign;

import org.json.JSONObject;

/**
 * The sign-in / gold task card at the top of the shelf. styleType 1: plain title only;
 * jumpType 2: jumpUrl names a main-page tab, else a page to open.
 */
public class ShelfSignData {
    public boolean signed;
    public int styleType;
    public String title;
    public String desc;
    public String buttonText;
    public String jumpUrl;
    public int jumpType;

    public static ShelfSignData fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ShelfSignData data = new ShelfSignData();
        data.signed = json.optBoolean("signed");
        data.styleType = json.optInt("styleType");
        data.title = json.optString("title");
        data.desc = json.optString("desc");
        data.buttonText = json.optString("buttonText");
        data.jumpUrl = json.optString("jumpUrl");
        data.jumpType = json.optInt("jumpType");
        return data;
    }
}
