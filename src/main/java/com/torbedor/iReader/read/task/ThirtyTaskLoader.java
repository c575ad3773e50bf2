package com.torbedor.iReader.read.task;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.net.HttpEvent;

import net.UrlQuery;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the user's 30-day or return task: GET {base}/api/task/thirty with usr and scene. The answer
 * is {"code":0,"body":{"taskType","status","amount","monthAmount","chapterEndDayReadTime",
 * "chapterEndShowLimit","showDays","maxShowDays","eventBookId"}}; the callback runs on the UI
 * thread with false and null when there is no valid task.
 */
class ThirtyTaskLoader {
    static final String URL_THIRTY_TASK = URL.URL_BASE_PHP + "/api/task/thirty?";

    interface Callback {
        void onResult(boolean result, ThirtyTaskData data);
    }

    void request(String scene, final Callback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        map.put("scene", scene == null ? "" : scene);
        String url = PluginRely.appendURLParam(URL_THIRTY_TASK + UrlQuery.toQueryString(map, "usr"));
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object result, Object... obj) {
                if (event != HttpEvent.EVENT_ERROR && event != HttpEvent.EVENT_STRING) {
                    return;
                }
                final ThirtyTaskData data = event == HttpEvent.EVENT_STRING ? parse(TaskLoader.parseBody(result)) : null;
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(data != null, data);
                    }
                });
            }
        });
    }

    private static ThirtyTaskData parse(JSONObject body) {
        if (body == null) {
            return null;
        }
        ThirtyTaskData data = new ThirtyTaskData();
        data.taskType = body.optInt("taskType");
        data.status = body.optInt("status");
        data.amount = (float) body.optDouble("amount", 0);
        data.monthAmount = (float) body.optDouble("monthAmount", 0);
        data.chapterEndDayReadTime = body.optInt("chapterEndDayReadTime");
        data.chapterEndShowLimit = body.optInt("chapterEndShowLimit");
        data.showDays = body.optInt("showDays");
        data.maxShowDays = body.optInt("maxShowDays");
        data.eventBookId = body.optString("eventBookId");
        return data.isInvalid() ? null : data;
    }
}
