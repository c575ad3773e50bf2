package com.torbedor.iReader.read.task;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.net.HttpEvent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import net.UrlQuery;

/**
 * Books the server recommends for a placement.
 * GET {URL_BASE}/api/recommend/position?position=NAME[&amp;extra...] -> {"code":0,"body":{"books":[...]}};
 * the whole answer goes to the listener, which checks the code.
 */
public class RecommendRequest {

    public static final String URL_RECOMMEND_POSITION = URL.URL_BASE_PHP + "/api/recommend/position?";

    public void fetch(String position, final JsonResultListener listener, Map<String, String> extra) {
        HashMap<String, String> params = new HashMap<>();
        if (extra != null) {
            params.putAll(extra);
        }
        params.put("position", position);
        String url = URL.appendURLParam(URL_RECOMMEND_POSITION + UrlQuery.toQueryString(params, "position"));
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int eventId, Object param, Object... objArray) {
                if (listener == null) {
                    return;
                }
                if (eventId == HttpEvent.EVENT_STRING) {
                    try {
                        listener.onResult(new JSONObject(String.valueOf(param)));
                    } catch (Exception e) {
                        listener.onFail();
                    }
                } else if (eventId == HttpEvent.EVENT_ERROR) {
                    listener.onFail();
                }
            }
        });
    }
}
