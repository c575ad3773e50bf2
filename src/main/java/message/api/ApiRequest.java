/*
 * Builds one request to the message server and sends it as a GET or a POST. The constructor copies
 * the caller's parameters and adds the common ones. get appends them to the URL, while post sends
 * them URL-encoded as a UTF-8 body. Both methods return 0 at once and deliver the result later
 * through the ResponseCallback.
 */
package message.api;

import android.accounts.NetworkErrorException;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import app.login.PreferenceStore;

import http.HttpEvent;
import http.HttpEventListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于消息请求的 Request
 */
public class ApiRequest {


    /**
     * Each path is appended to URL_BASE_PHP when a request is sent.
     */
    public static final String PATH_INIT = "/zybk/api/message/init";
    public static final String PATH_DELETE = "/zybk/api/message/delete";
    public static final String PATH_SET_READ = "/zybk/api/message/setRead";
    public static final String PATH_SET_READ_ALL = "/zybk/api/message/setReadAll";
    public static final String PATH_HAS_NEW = "/zybk/api/message/hasNew";
    public static final String PATH_LIST_BY_GROUP = "/zybk/api/message/listByGroup";
    public static final String PATH_GROUPS = "/zybk/api/message/groups";

    public static final String QUERY_DELETE_BATCH = "?ca=ClientApi_Message.DelBatch";
    public static final String QUERY_DELETE_ALL = "?ca=ClientApi_Message.DelAll";

    /**
     * Held as a String because the params map takes only strings; fetchGroupMessages sends it as
     * "size".
     */
    public static final String PAGE_SIZE = "10";

    public String path;
    /**
     * The request's own map; the caller's map is copied in and is not kept.
     */
    public Map<String, String> params = new HashMap<>();


    /**
     * A null map is allowed and yields a request carrying only the common parameters. Those are
     * added after the caller's entries.
     */
    public ApiRequest(String path, Map<String, String> params) {
        this.path = path;
        if (params != null) {
            this.params.putAll(params);
        }
        PreferenceStore.addCommonParams(this.params);

    }


    /**
     * Sends the encoded parameters as a query string, joined to the unsigned base URL with "&".
     * The return value is always 0, whatever the outcome.
     */
    public int get(final ResponseCallback<String> callback) {
        String urlParam = Util.getUrledParamStr(params);
        HttpChannel httpCH = new HttpChannel();
        httpCH.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent evt, int eventType, Object obj) {
                // Only the error and string events reach the callback; any other event type is
                // dropped.
                switch (eventType) {
                    // 0: request failed, 5: response received
                    case com.torbedor.net.HttpEvent.EVENT_ERROR:
                        // The original error detail is not passed on; the callback always gets a
                        // fresh NetworkErrorException.
                        callback.onError(new NetworkErrorException());
                        break;
                    case com.torbedor.net.HttpEvent.EVENT_STRING:
                        callback.onComplete((String) obj);
                        break;
                }
            }
        });
        httpCH.requestGet(URL.appendURLParamNoSign(URL.URL_BASE_PHP + path) + "&" + urlParam);
        return 0;
    }

    /**
     * The local params string shadows the field and holds the URL-encoded form of the map.
     */
    public int post(final ResponseCallback<String> callback) {
        String params = Util.getUrledParamStr(this.params);
        HttpChannel httpCH = new HttpChannel();
        try {
            httpCH.setOnHttpEventListener(new HttpEventListener() {
                @Override
                public void onHttpEvent(HttpEvent evt, int eventType, Object obj) {
                    switch (eventType) {
                        // 0: request failed, 5: response received
                        case com.torbedor.net.HttpEvent.EVENT_ERROR:
                            callback.onError(new NetworkErrorException());
                            break;
                        case com.torbedor.net.HttpEvent.EVENT_STRING:
                            callback.onComplete((String) obj);
                            break;
                    }
                }
            });
            // The URL carries no parameters here; all of them travel in the UTF-8 request body.
            httpCH.requestPost(URL.appendURLParamNoSign(URL.URL_BASE_PHP + path), params.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            callback.onError(e);
        }

        return 0;
    }


}
