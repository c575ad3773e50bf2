/*
 * Passes download change and cancel broadcasts to the one bound web view as a JavaScript call,
 * filtered by the package name the page registered. The shared instance holds the view only
 * weakly, so a page that goes away simply stops getting events, and bindWebView replaces any
 * earlier page.
 */
package com.torbedor.iReader.fileDownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Reports file download changes (local broadcasts com.torbedor.iReader.download.Change / Cancel)
 * to the web page in front, through the JavaScript callback the page registered on its
 * AbsDownloadWebView.
 */
public class DownloadReceiver extends BroadcastReceiver {

    public static final String ACTION_CHANGE = "com.torbedor.iReader.download.Change";
    public static final String ACTION_CANCEL = "com.torbedor.iReader.download.Cancel";

    private static final DownloadReceiver sInstance = new DownloadReceiver();
    /**
     * Weak, so that the receiver, which lives as long as the app, does not keep a closed page
     * alive.
     */
    private WeakReference<AbsDownloadWebView> mWebView;

    public static DownloadReceiver getInstance() {
        return sInstance;
    }

    /** The page shown now gets the download events. */
    public void bindWebView(AbsDownloadWebView webView) {
        mWebView = webView == null ? null : new WeakReference<>(webView);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AbsDownloadWebView webView = mWebView == null ? null : mWebView.get();
        if (webView == null || intent == null) {
            return;
        }
        AbsDownloadWebView.ApkMethod method = webView.getRegisterApkMethod();
        if (method == null || !method.isValid()) {
            return;
        }
        String pkg = intent.getStringExtra("PackageName");
        // An empty registered package name lets every download through; otherwise only events for
        // the matching package pass.
        if (!TextUtils.isEmpty(method.packageName) && !TextUtils.equals(method.packageName, pkg)) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("packageName", pkg == null ? "" : pkg);
            // A cancel is always sent as status -1, whatever Status extra it carries; other
            // actions pass the Status extra through, or 0 when it is absent.
            json.put("status", ACTION_CANCEL.equals(intent.getAction()) ? -1 : intent.getIntExtra("Status", 0));
            json.put("progress", intent.getIntExtra("Progress", 0));
            // The JSON text becomes the call's argument: for callback cb the page runs cb({...})
            // with packageName, status and progress.
            webView.loadUrl("javascript:" + method.callback + "(" + json + ")");
        } catch (Exception ignored) {
        }
    }
}
