package com.torbedor.iReader.read.task;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.net.HttpEvent;

import net.UrlQuery;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the read page's gold tasks: GET {base}/api/gold/read/tasks with usr, window, bookId and
 * types (the task types asked for, comma separated). The answer is {"code":0,"body":{...}}; the body goes to
 * the listener (on the network thread), anything else to onFail.
 */
class TaskLoader {
    static final String URL_READ_TASKS = URL.URL_BASE_PHP + "/api/gold/read/tasks?";

    void loadTasks(final JsonResultListener listener, String window, int bookId, int... taskTypes) {
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        map.put("window", window == null ? "" : window);
        map.put("bookId", String.valueOf(bookId));
        StringBuilder types = new StringBuilder();
        if (taskTypes != null) {
            for (int type : taskTypes) {
                if (types.length() > 0) {
                    types.append(',');
                }
                types.append(type);
            }
        }
        map.put("types", types.toString());
        String url = PluginRely.appendURLParam(URL_READ_TASKS + UrlQuery.toQueryString(map, "usr"));
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object result, Object... obj) {
                if (event == HttpEvent.EVENT_STRING) {
                    JSONObject body = parseBody(result);
                    if (body != null) {
                        listener.onResult(body);
                        return;
                    }
                }
                if (event == HttpEvent.EVENT_ERROR || event == HttpEvent.EVENT_STRING) {
                    listener.onFail();
                }
            }
        });
    }

    /** The body of a {"code":0,"body":{...}} answer, or null. */
    static JSONObject parseBody(Object result) {
        String text = result == null ? null : String.valueOf(result);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            return json.optJSONObject("body");
        } catch (Exception e) {
            return null;
        }
    }
}
