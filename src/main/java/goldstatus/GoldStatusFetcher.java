/*
 * fetch builds the query from the current user name and incrId and sends it through
 * PluginRely.getUrlString. handle turns the answer into ConfigItems or into a failure code. Every
 * outcome reaches the callback through PluginRely.runOnUiThread. The failure codes are -1 for a
 * network error, the server's own code when it is not 0, -2 when the config array is missing, and
 * -3 when parsing throws.
 */
package goldstatus;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.net.HttpEvent;

import net.UrlQuery;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the current tiers of a reading task: GET {base}/api/gold/status?usr=..&incrId=.. answers
 * {"code":0,"body":{"config":[{"id","time","timeUnit","coin","status","type","prestigeNum",
 * "noAdTime","coin2Cash","stepTime","receive_multiple"}]}}. Time is minutes unless timeUnit is 1
 * (seconds); the items carry seconds. Callbacks run on the UI thread.
 */
public class GoldStatusFetcher {
    static final String URL_GOLD_STATUS = URL.URL_BASE_PHP + "/api/gold/status?";

    public interface GoldStatusCallback {
        void onFail(int code, String msg);

        void onSuccess(List<ConfigItem> resultData);
    }

    public void fetch(int incrId, final GoldStatusCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        map.put("incrId", String.valueOf(incrId));
        String url = PluginRely.appendURLParam(URL_GOLD_STATUS + UrlQuery.toQueryString(map, "usr"));
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object result, Object... obj) {
                // Events other than error and string are dropped, and the callback is not told of
                // them.
                if (event == HttpEvent.EVENT_ERROR) {
                    deliverFail(callback, -1, "网络错误");
                } else if (event == HttpEvent.EVENT_STRING) {
                    handle(String.valueOf(result), callback);
                }
            }
        });
    }

    private static void handle(String text, final GoldStatusCallback callback) {
        try {
            // An empty answer is parsed as "{}", which has no code. It therefore fails with code
            // -1 and an empty message, the same code a network error gets.
            JSONObject json = new JSONObject(TextUtils.isEmpty(text) ? "{}" : text);
            int code = json.optInt("code", -1);
            if (code != 0) {
                deliverFail(callback, code, json.optString("msg"));
                return;
            }
            JSONObject body = json.optJSONObject("body");
            JSONArray array = body == null ? null : body.optJSONArray("config");
            // Only a missing body or a missing config array gives -2. An empty array still
            // succeeds, with an empty list.
            if (array == null) {
                deliverFail(callback, -2, "数据为空");
                return;
            }
            final List<ConfigItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject c = array.optJSONObject(i);
                if (c == null) {
                    continue;
                }
                ConfigItem item = new ConfigItem();
                item.setId(c.optInt("id"));
                // Example: time 5 without a timeUnit gives 300 seconds, while time 45 with
                // timeUnit 1 stays 45.
                item.setTime(c.optInt("timeUnit") == 1 ? c.optInt("time") : c.optInt("time") * 60);
                item.setCoin(c.optInt("coin"));
                item.setStatus(c.optInt("status"));
                item.setType(c.optInt("type"));
                item.setPrestigeNum(c.optInt("prestigeNum"));
                item.setNoAdTime(c.optInt("noAdTime"));
                item.setCoin2Cash(c.optInt("coin2Cash"));
                // Defaults when missing are a stepTime of 30 and a receive multiple of 1.0; every
                // other field falls back to 0.
                item.setStepTime(c.optInt("stepTime", 30));
                item.setReceiveMultiple((float) c.optDouble("receive_multiple", 1.0d));
                items.add(item);
            }
            // The list is complete before it is posted, so onSuccess receives every item at once.
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(items);
                }
            });
        } catch (Exception e) {
            // The catch also wraps the runOnUiThread call above, so any exception in this method
            // ends as code -3.
            deliverFail(callback, -3, "解析失败");
        }
    }

    /**
     * Failures are posted to the UI thread, like successes, so callers handle both on one thread.
     */
    private static void deliverFail(final GoldStatusCallback callback, final int code, final String msg) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onFail(code, msg);
            }
        });
    }
}
