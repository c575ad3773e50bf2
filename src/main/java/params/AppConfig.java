package params;

import android.text.TextUtils;

import app.params.ConfigHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the SDK core's CoreConfig: "token_api" (API key or URL of the token request),
 * "debug" (debug mode for everyone) and "debug_ids" (device ids in debug mode).
 */
public class AppConfig {

    private final JSONObject config;
    private final String md5;

    public AppConfig(ConfigHolder holder) {
        this(holder == null ? null : holder.getConfigObject(), holder == null ? null : holder.getConfigMD5());
    }

    public AppConfig(JSONObject config, String md5) {
        this.config = config == null ? new JSONObject() : config;
        this.md5 = md5;
    }

    public String getMd5() {
        return md5;
    }

    public String getApiUrl() {
        return config.optString("token_api", "token");
    }

    public boolean isDebugEnabled() {
        return config.optBoolean("debug", false);
    }

    public boolean isDebugId(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        JSONArray ids = config.optJSONArray("debug_ids");
        if (ids == null) {
            return false;
        }
        for (int i = 0; i < ids.length(); i++) {
            if (id.equals(ids.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
