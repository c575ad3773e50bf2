package com.torbedor.analytics;

import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RadioGroup;

/** Stand-in for the Sensors Analytics SDK's auto-track helper, which is not available here: clicks are not sent anywhere. */
public class SensorsDataAutoTrackHelper {

    public static void trackViewOnClick(View view) {
    }

    public static void trackListView(AdapterView<?> parent, View view, int position) {
    }

    public static void trackMenuItem(MenuItem item) {
    }

    public static void trackRadioGroup(RadioGroup group, int checkedId) {
    }

    /** Stands in for the SDK's instrumented WebView.loadUrl: the page is simply loaded. */
    public static void loadUrl2(WebView webView, String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /** Stands in for the SDK's instrumented WebView.postUrl: the data is simply posted. */
    public static void postUrl2(WebView webView, String url, byte[] postData) {
        if (webView != null) {
            webView.postUrl(url, postData);
        }
    }
}
