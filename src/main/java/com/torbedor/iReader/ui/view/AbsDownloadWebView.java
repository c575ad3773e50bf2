package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * A web view a page can ask for apk download progress: the page registers one JavaScript
 * callback (optionally for one package) and download events are reported to it.
 */
public abstract class AbsDownloadWebView extends WebView {

    /** The page's download callback: the JavaScript function and the package it watches. */
    public static class ApkMethod {
        public String packageName;
        public String callback;

        public void parse(JSONObject json) {
            if (json == null) {
                return;
            }
            callback = json.optString("Callback", "");
            packageName = json.optString("PackageName", json.optString("packName", ""));
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(callback);
        }
    }

    private ApkMethod mApkMethod;

    public AbsDownloadWebView(Context context) {
        super(context);
    }

    public AbsDownloadWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerApkMethod(ApkMethod method) {
        mApkMethod = method;
    }

    public ApkMethod getRegisterApkMethod() {
        return mApkMethod;
    }
}
