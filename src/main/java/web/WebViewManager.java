package web;

import android.webkit.WebView;

/**
 * The web view the reader has open (a topic page...), so that it can be let go when the reader
 * closes it.
 */
public class WebViewManager {

    private static final WebViewManager INSTANCE = new WebViewManager();

    private WebView mWebView;

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    public void setWebView(WebView webView) {
        if (mWebView != null && mWebView != webView) {
            mWebView.stopLoading();
        }
        mWebView = webView;
    }
}
