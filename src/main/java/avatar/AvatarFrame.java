/*
 * Holds an avatar frame's image url and expiry, with JSON conversion both ways for the cached
 * copy.
 */
package avatar;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 用户头像框：图片地址和到期时间（毫秒，0 为不过期）。
 */
public class AvatarFrame {

    public String url;
    public long expireTime;

    public boolean isValid() {
        // The frame is valid only with a url, and with either no expiry (0) or an expiry still
        // ahead on the device clock.
        return !TextUtils.isEmpty(url) && (expireTime == 0 || System.currentTimeMillis() < expireTime);
    }

    /** {"url":"...","expire":毫秒}；url 缺失时为 null */
    public static AvatarFrame fromJson(JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.optString("url"))) {
            return null;
        }
        AvatarFrame frame = new AvatarFrame();
        frame.url = json.optString("url");
        // A missing "expire" reads as 0, which means the frame never expires.
        frame.expireTime = json.optLong("expire", 0L);
        return frame;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("expire", expireTime);
        } catch (Exception e) {
            // keys are fixed
        }
        return json;
    }
}
