/*
 * Keeps each config type in three places: the in-memory cache, the SharedPreferences file SP_NAME
 * (content under the type key, md5 under type plus "_md5"), and the backend. getConfig reads the
 * cache first and storage second; loadConfig sends the stored md5, saves new content through
 * saveConfig, and reports through deliver to the per-call callback and the one registered for the
 * type. postJson is a separate JSON POST whose result is only logged.
 */
package app.params;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.http.request.APRequest;

import net.HttpApi;
import net.StringCallback;
import net.VolleyRequests;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Remote configs of the SDK core. Each config type (CoreConfig, a module's type) is fetched from
 * the backend API "config" and stored with its md5; the server answers
 * {"code":0,"md5":"...","config":{...}}, and a missing config or the stored md5 means unchanged.
 */
public class ApiUtils {

    public static final String TAG = "ApiUtils";
    public static final String SP_NAME = "ap_core_config";
    public static final String API_CONFIG = "config";
    public static final String CORE_CONFIG = "CoreConfig";
    /** CoreConfig used until the backend answers: token from the "token" API, no debug. */
    public static final String DEFAULT_CORE_CONFIG = "{\"token_api\":\"token\",\"debug\":false,\"debug_ids\":[]}";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Holds only configs whose JSON parsed; guarded, like resultCallbacks, by the class lock that
     * the synchronized static methods take.
     */
    private static final Map<String, ConfigHolder> cache = new HashMap<>();
    /**
     * At most one registered callback per type; registering another replaces the earlier one.
     */
    private static final Map<String, ResultCallback> resultCallbacks = new HashMap<>();

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** Drops the in-memory copies, so configs are read again from storage. */
    public static synchronized void prepare() {
        cache.clear();
    }

    /**
     * On a cache miss the holder is built from storage, but it is cached only when the stored text
     * parsed, so a missing or broken entry is read from storage again on every call.
     */
    public static synchronized ConfigHolder getConfig(Context context, String type) {
        ConfigHolder holder = cache.get(type);
        if (holder != null) {
            return holder;
        }
        JSONObject json = null;
        String md5 = null;
        if (context != null && type != null) {
            String text = sp(context).getString(type, null);
            md5 = sp(context).getString(type + "_md5", null);
            try {
                // Stored text that no longer parses is treated like no stored config.
                json = text == null ? null : new JSONObject(text);
            } catch (Exception e) {
                json = null;
            }
        }
        holder = new ConfigHolder(json, md5);
        if (json != null) {
            cache.put(type, holder);
        }
        return holder;
    }

    private static synchronized void saveConfig(Context context, String type, JSONObject config, String md5) {
        // apply writes to disk in the background; the cache is set at once so later reads see the
        // new content before the write finishes.
        sp(context).edit().putString(type, config.toString()).putString(type + "_md5", md5).apply();
        cache.put(type, new ConfigHolder(config, md5));
    }

    public static synchronized void clearConfig(Context context, String type) {
        sp(context).edit().remove(type).remove(type + "_md5").apply();
        cache.remove(type);
    }

    public static synchronized void clearConfigs(Context context) {
        sp(context).edit().clear().apply();
        cache.clear();
    }

    /** Stores the bundled CoreConfig with an empty md5, so the next remote load replaces it. */
    public static void loadDefaultConfig(Context context) {
        try {
            saveConfig(context, CORE_CONFIG, new JSONObject(DEFAULT_CORE_CONFIG), "");
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
    }

    /** A callback that also hears every load result of this config type. */
    public static synchronized void setResultCallback(Context context, String type, ResultCallback rc) {
        if (rc == null) {
            resultCallbacks.remove(type);
        } else {
            resultCallbacks.put(type, rc);
        }
    }

    public static boolean isSdkReady(Context context) {
        return APCore.getInitSdkState().get() && getConfig(context, CORE_CONFIG).isNotEmpty();
    }

    public static void loadConfig(final Context context, final String type, final ResultCallback callback) {
        if (context == null || TextUtils.isEmpty(type)) {
            // No request is sent; the failure still reaches the callback registered for this type.
            deliver(type, callback, 1, "no context or config type");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("md5", getConfig(context, type).getConfigMD5());
        params.put("app_id", APCore.getAppId());
        params.put("channel_id", APCore.getChannel());
        params.put("token", APCore.getToken());
        params.put("sdk_version", APCore.getSdkVersion());
        HttpApi.request(context, API_CONFIG, true, params, new StringCallback<String>() {
            @Override
            public void before() {
            }

            @Override
            public void success(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code", -1);
                    if (code != 0) {
                        deliver(type, callback, 1, "config error code " + code);
                        return;
                    }
                    String md5 = json.optString("md5", "");
                    JSONObject config = json.optJSONObject("config");
                    // Unchanged means no config object, or a non-empty md5 equal to the stored
                    // one: stored "abc" with answer md5 "abc" saves nothing and reports state 2,
                    // while an answer with an empty md5 and a config is always saved.
                    if (config == null || (!TextUtils.isEmpty(md5) && md5.equals(getConfig(context, type).getConfigMD5()))) {
                        deliver(type, callback, 2, null);
                        return;
                    }
                    // Saved before delivery so a callback that calls getConfig already sees the
                    // new content.
                    saveConfig(context, type, config, md5);
                    deliver(type, callback, 0, config.toString());
                } catch (Exception e) {
                    deliver(type, callback, 1, "bad config: " + e);
                }
            }

            @Override
            public void error(String errorMsg) {
                deliver(type, callback, 1, errorMsg);
            }

            @Override
            public void after() {
            }

            @Override
            public void cancel() {
                // A cancelled request is reported as a failure, not as unchanged.
                deliver(type, callback, 1, "cancelled");
            }
        });
    }

    /** state 0 success (text = content), 1 failure (text = error), 2 unchanged. */
    private static void deliver(String type, ResultCallback callback, int state, String text) {
        ResultCallback registered;
        // Only the lookup is done under the class lock; the callbacks below run without holding
        // it.
        synchronized (ApiUtils.class) {
            registered = resultCallbacks.get(type);
        }
        // The per-call callback hears first, then the registered one; if the same object is both,
        // it hears the result twice.
        for (ResultCallback rc : new ResultCallback[]{callback, registered}) {
            if (rc == null) {
                continue;
            }
            if (state == 0) {
                rc.onSuccess(text);
            } else if (state == 1) {
                rc.onFailure(text);
            } else {
                rc.onUnchanged();
            }
        }
    }

    /** POSTs the JSON to the URL (or API key); tips names the call in the log. */
    public static void postJson(Context ctx, String url, final JSONObject params, final String tips) {
        // The body is encoded once up front; null params send an empty JSON object.
        final byte[] body = (params == null ? new JSONObject() : params).toString().getBytes(UTF8);
        VolleyRequests.send(new APRequest<String>(HttpApi.getUrl(ctx, url), new APRequest.Callback<String>() {
            @Override
            public void before() {
            }

            @Override
            public void success(String result) {
                LogUtils.v(TAG, tips + " posted: " + result);
            }

            @Override
            public void error(String msg) {
                LogUtils.w(TAG, tips + " post failed: " + msg);
            }

            @Override
            public void after() {
            }

            @Override
            public void cancel() {
            }
        }) {
            // These overrides turn the request into a POST with a UTF-8 JSON body.
            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("Content-Type", "application/json; charset=utf-8");
            }

            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            protected String parse(byte[] bytes) {
                // The response bytes are decoded as UTF-8 so the logged text matches what the
                // server sent.
                return new String(bytes, UTF8);
            }
        });
    }
}
