package adconfig;

import org.json.JSONObject;

/**
 * What a click on an ad opens: type 0 means nothing, any other type is handed with the url to the
 * ad listener.
 */
public class ClickAction {
    private int type;
    private String url;

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public static ClickAction fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ClickAction action = new ClickAction();
        action.type = json.optInt("type");
        action.url = json.optString("url");
        return action;
    }
}
