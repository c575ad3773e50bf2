/*
 * Warms up the WebView engine once and shows one url in a plain WebView. prepare queues an idle
 * handler on the calling thread's message queue; that handler creates a throwaway WebView and
 * destroys it. onCreate builds this screen's own WebView, back steps through its history first,
 * and onDestroy destroys it before the activity goes away.
 */
package com.torbedor.iReader.online.ui;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * A plain web page screen (extra "url"). prepare() warms up the WebView engine once, on the main
 * thread when idle, so the first page opens faster.
 */
public class ActivityWeb extends ActivityBase {

    public static final String KEY_URL = "url";
    /**
     * Set before the idle handler runs, so a second prepare returns at once even if the warm-up
     * has not happened yet.
     */
    private static boolean sPrepared;

    private WebView mWebView;

    public static void prepare() {
        if (sPrepared) {
            return;
        }
        sPrepared = true;
        // Looper.myQueue needs the calling thread to have a Looper. The work runs only when that
        // queue has no pending messages.
        Looper.myQueue().addIdleHandler(new android.os.MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                try {
                    // Built on the application context, so the throwaway view holds no activity.
                    // Any failure is only printed.
                    new WebView(APP.getAppContext()).destroy();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Returning false removes the idle handler after its first run.
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no intent or an empty url the screen closes before any WebView is made, so mWebView
        // stays null.
        String url = getIntent() == null ? null : getIntent().getStringExtra(KEY_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links loading inside this view.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; the activity closes only when that history is empty.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the early finish in onCreate, where no view was made.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
