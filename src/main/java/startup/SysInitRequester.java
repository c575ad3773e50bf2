/*
 * Fetches the start-up settings one request at a time. request starts the GET only when none is in
 * flight. The listener stores the body and clears the flag once a string or error event arrives.
 */
package startup;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

/**
 * Asks the server for the start-up settings (GET url, JSON {"code":0,"body":{...}}) and keeps the
 * body in SPHelper under "sys_init_body" for the screens that read it.
 */
public class SysInitRequester {

    private static boolean sRunning;

    public static synchronized void request(String url) {
        // Empty urls, and calls made while a request runs, are dropped rather than queued.
        if (sRunning || TextUtils.isEmpty(url)) {
            return;
        }
        sRunning = true;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type == HttpEvent.EVENT_STRING && data != null) {
                    try {
                        org.json.JSONObject json = new org.json.JSONObject(data.toString());
                        // A missing code reads as -1, so only an explicit 0 with an object body is
                        // stored; otherwise the previously stored body is left as it was.
                        if (json.optInt("code", -1) == 0 && json.optJSONObject("body") != null) {
                            SPHelper.getInstance().setString("sys_init_body", json.optJSONObject("body").toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The flag is cleared outside the try, so a malformed reply still allows the next
                // request; other event types leave it set.
                if (type == HttpEvent.EVENT_ERROR || type == HttpEvent.EVENT_STRING) {
                    sRunning = false;
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(url));
    }
}
