package com.torbedor.widge.widget.WelfareWidget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * A hidden WebView on the welfare page, kept for the widget: the page reports its task data
 * through the "WelfareWidgetBridge" JavaScript object, which refreshes the widget. Each
 * prepareWebView loads the page again with the app's parameters as they are then (the user signed
 * in now), so the data stays current.
 */
public class WidgetBridgeWebViewHelper {
    public static final String BRIDGE_NAME = "WelfareWidgetBridge";

    private static WeakReference<Activity> sActivity;
    private static WebView sWebView;

    public static boolean isWebViewCreated() {
        return sWebView != null;
    }

    public static void init(Activity activity) {
        sActivity = new WeakReference<>(activity);
    }

    public static void prepareWebView() {
        final Activity activity = sActivity == null ? null : sActivity.get();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
            @Override
            public void run() {
                if (sWebView == null) {
                    sWebView = new WebView(activity.getApplicationContext());
                    sWebView.getSettings().setJavaScriptEnabled(true);
                    sWebView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
                }
                sWebView.loadUrl(URL.appendURLParam(URL.URL_WELFARE_DEFAULT + "&widget=1"));
            }
        });
    }

    static class Bridge {
        @JavascriptInterface
        public void updateWelfareInfo(String json) {
            try {
                WelfareAppWidget.updateWelfareInfo(new JSONObject(json));
                WelfareAppWidget.autoUpdate();
            } catch (Exception e) {
                WelfareAppWidget.Companion.log("页面任务数据解析失败");
            }
        }
    }
}
