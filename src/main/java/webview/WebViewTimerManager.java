package webview;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Pauses the JavaScript timers of the app's web views while the app is in the background and
 * resumes them when it comes back. WebView timers are process wide, so one live web view is
 * enough to switch them; the manager exists once a web view registered.
 */
public class WebViewTimerManager {

    private static volatile WebViewTimerManager sInstance;

    private WeakReference<WebView> mWebView;

    public static boolean hasInstance() {
        return sInstance != null;
    }

    public static WebViewTimerManager getInstance() {
        if (sInstance == null) {
            synchronized (WebViewTimerManager.class) {
                if (sInstance == null) {
                    sInstance = new WebViewTimerManager();
                }
            }
        }
        return sInstance;
    }

    /** The web view whose timers are switched (the latest one created). */
    public void register(WebView webView) {
        mWebView = webView == null ? null : new WeakReference<>(webView);
    }

    public void onForeground() {
        WebView webView = mWebView == null ? null : mWebView.get();
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    public void onBackground() {
        WebView webView = mWebView == null ? null : mWebView.get();
        if (webView != null) {
            webView.pauseTimers();
        }
    }
}
