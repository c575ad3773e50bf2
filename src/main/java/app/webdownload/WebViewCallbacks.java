package app.webdownload;

import android.text.TextUtils;
import android.webkit.WebView;

import org.json.JSONObject;

/** Calls back into a page's JavaScript: callback(json). */
public class WebViewCallbacks {

    /** Uptime of the last progress callback; progress is passed on at most every 500 ms. */
    public static long lastChangeTime;

    public static void invoke(final WebView webView, String callback, String json) {
        if (webView == null || TextUtils.isEmpty(callback)) {
            return;
        }
        // The JSON goes in as a quoted string literal, so the page receives it unchanged.
        final String url = "javascript:" + callback + "(" + JSONObject.quote(json == null ? "" : json) + ")";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }
}
