/*
 * Sets up a web view with JavaScript and DOM storage turned on. Link navigation stays inside this
 * view. Each change in page load progress is forwarded to the one listener set through
 * setmIWbViewProgListener.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import webwindow.WebProgressListener;

/** The web view of a web window: pages stay inside it, and load progress goes to a listener. */
public class WindowWebView extends WebView {
    private WebProgressListener mProgressListener;

    public WindowWebView(Context context) {
        this(context, null);
    }

    public WindowWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // With a plain WebViewClient set, the web view loads followed links itself instead of
        // handing them to another app.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress values (0..100) before a listener is set are simply dropped.
                if (mProgressListener != null) {
                    mProgressListener.onProgressChanged(newProgress);
                }
            }
        });
    }

    public void setmIWbViewProgListener(WebProgressListener listener) {
        mProgressListener = listener;
    }
}
