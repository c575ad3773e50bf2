package com.torbedor.iReader.discover;

import org.json.JSONObject;

/**
 * One row of the discover / mine lists: title, icon (url, or a local drawable id), link, and an
 * optional focus (red point or text) with its version.
 * JSON: {"title":"","icon":"","url":"","focus":{"version":1,"desc":"","style":"focus_style_3","text":""}}
 */
public class LineItemData {

    public static class FocusConfig {
        public int version;
        public String desc;
        /** focus_style_3 red point, focus_style_4 text. */
        public String style;
        public String text;
        public boolean hasNew;

        public static FocusConfig parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            FocusConfig focus = new FocusConfig();
            focus.version = json.optInt("version", 0);
            focus.desc = json.optString("desc", "");
            focus.style = json.optString("style", "");
            focus.text = json.optString("text", "");
            return focus;
        }
    }

    public String title;
    public String icon;
    public int resId;
    public String url;
    public FocusConfig focus;

    public static LineItemData parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        LineItemData data = new LineItemData();
        data.title = json.optString("title", "");
        data.icon = json.optString("icon", "");
        data.url = json.optString("url", "");
        data.focus = FocusConfig.parse(json.optJSONObject("focus"));
        return data;
    }
}
