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

    /** The SDK's hook after the app's own WebView.loadUrl (the app loads the page itself): nothing is tracked here. */
    public static void loadUrl2(WebView webView, String url) {
    }

    /** The SDK's hook after the app's own WebView.postUrl (the app posts the data itself): nothing is tracked here. */
    public static void postUrl2(WebView webView, String url, byte[] postData) {
    }
}
