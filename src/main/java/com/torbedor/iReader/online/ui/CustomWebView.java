/*
 * Wraps a WebView with the app's settings, gates the JavascriptAction bridge by page address, and
 * turns client callbacks into numbered events for a single OnWebViewEventListener. loadUrl,
 * http(s) links followed through the internal client, and reseteJavascriptInterfaceEnable each
 * work out the bridge from needEnableJavascriptInterface and apply it with
 * setJavascriptInterfaceEnable, so the bridge follows the address being loaded. Other schemes
 * leave the view through handleUrl as ACTION_VIEW intents. Hosts also keep flags on the view (back
 * allowed, load mode, resume registration, pending history clear); the client acts on the pending
 * clear, and hosts read the others back.
 */
package com.torbedor.iReader.online.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import webview.WebViewTimerManager;

/**
 * The app's web view. Pages of the app's own server (and local assets) get the
 * {@link JavascriptAction} bridge; page events go to an {@link OnWebViewEventListener}.
 */
public class CustomWebView extends AbsDownloadWebView {

    public static final int EVENT_PAGE_STARTED = 0;
    public static final int EVENT_PROGRESS = 1;
    public static final int EVENT_ERROR = 2;
    public static final int EVENT_PAGE_FINISHED = 3;
    public static final int EVENT_TITLE = 4;

    /** Told of the page's scroll, for a header that fades with it. */
    public interface IH5NativeAdInterface {
        void onScrollAfterFling(int scrollX, int scrollY, int oldX, int oldY);
    }

    /**
     * There is one bridge object per view, made in each constructor. It is added or removed under
     * JavascriptAction.JS_NAME.
     */
    private final JavascriptAction mJavascriptAction;
    private OnWebViewEventListener mEventListener;
    private IH5NativeAdInterface mH5NativeAdInterface;
    /**
     * Mirrors whether the bridge is attached now, so setJavascriptInterfaceEnable can skip calls
     * that change nothing.
     */
    private boolean mEnableJavascriptInterface;
    private boolean mIsNeedShowProgress = true;
    /**
     * Set by enableChlearHistory and used up on the next page finish.
     */
    private boolean mClearHistoryPending;
    /**
     * True from an app-started loadUrl until some page finishes loading; isEmptyLoad reads it.
     */
    private boolean mEmptySkip;
    /**
     * Stored only for hosts, through setIsCanGoBack and isCanGoBack.
     */
    private boolean mIsCanGoBack = true;
    private boolean mRegistOnResume;
    /** "current", "new" or "" (decided by the page host). */
    private String mLoadUrlMode = "";

    public CustomWebView(Context context) {
        super(context);
        mJavascriptAction = new JavascriptAction(this);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mJavascriptAction = new JavascriptAction(this);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(false);
        WebViewTimerManager.getInstance().register(this);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only http and https links reset the bridge here. Other schemes leave it as it is
                // and go to handleUrl.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    setJavascriptInterfaceEnable(needEnableJavascriptInterface(url));
                }
                // handleUrl returns false for web addresses, so the WebView loads them itself.
                return handleUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                fireEvent(EVENT_PAGE_STARTED, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Any finished page, including one reached by a link, ends the window that
                // isEmptyLoad reports.
                mEmptySkip = false;
                // Clearing after the finish leaves the newly loaded page as the only history
                // entry.
                if (mClearHistoryPending) {
                    mClearHistoryPending = false;
                    clearHistory();
                }
                fireEvent(EVENT_PAGE_FINISHED, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of sub-resources such as images or scripts are not reported. Only a
                // main-frame failure, or an error without a request, becomes EVENT_ERROR, with the
                // description or an empty string as data.
                if (request == null || request.isForMainFrame()) {
                    fireEvent(EVENT_ERROR, error == null ? "" : String.valueOf(error.getDescription()));
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // While progress is switched off, hosts get no EVENT_PROGRESS at all, but they
                // still get the start and finish events.
                if (mIsNeedShowProgress) {
                    fireEvent(EVENT_PROGRESS, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                fireEvent(EVENT_TITLE, title);
            }
        });
    }

    /** The bridge goes only to the app's own pages and to local assets. */
    public static boolean needEnableJavascriptInterface(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Local asset pages always get the bridge.
        if (url.startsWith("file:///android_asset/")) {
            return true;
        }
        try {
            // Hosts must match exactly, ignoring case: a.example.com does not match example.com. A
            // parse failure or a missing host on either side gives false.
            String host = Uri.parse(url).getHost();
            String ownHost = Uri.parse(URL.URL_BASE).getHost();
            return host != null && ownHost != null && host.equalsIgnoreCase(ownHost);
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressLint("JavascriptInterface")
    public void setJavascriptInterfaceEnable(boolean enable) {
        // Repeated calls with the same value do nothing, so the bridge is never added twice or
        // removed when it is absent.
        if (enable == mEnableJavascriptInterface) {
            return;
        }
        mEnableJavascriptInterface = enable;
        if (enable) {
            addJavascriptInterface(mJavascriptAction, JavascriptAction.JS_NAME);
        } else {
            removeJavascriptInterface(JavascriptAction.JS_NAME);
        }
    }

    public boolean ismEnableJavascriptInterface() {
        return mEnableJavascriptInterface;
    }

    /** Sets the bridge again for the page shown now. */
    public void reseteJavascriptInterfaceEnable() {
        // The need is worked out from getUrl before the reset; a null url gives false and leaves
        // the bridge off.
        boolean need = needEnableJavascriptInterface(getUrl());
        // Removed first, so the page gets a fresh bridge.
        setJavascriptInterfaceEnable(false);
        setJavascriptInterfaceEnable(need);
    }

    public JavascriptAction getJavascriptAction() {
        return mJavascriptAction;
    }

    public void setOnWebViewEventListener(OnWebViewEventListener listener) {
        mEventListener = listener;
    }

    public void setH5NativeAdInterface(IH5NativeAdInterface adInterface) {
        mH5NativeAdInterface = adInterface;
    }

    /** The fragment showing this view; the bridge reports to it when it implements the callback. */
    public void setFragment(Fragment fragment) {
        // A fragment that does not implement ActionCallback, or null, clears the bridge's
        // callback.
        mJavascriptAction.setActionCallback(fragment instanceof JavascriptAction.ActionCallback
                ? (JavascriptAction.ActionCallback) fragment : null);
    }

    public void setmIsNeedShowProgress(boolean need) {
        mIsNeedShowProgress = need;
    }

    /** The history is cleared once the next page has loaded. */
    public void enableChlearHistory() {
        mClearHistoryPending = true;
    }

    public void smoothScrollToTop() {
        // Animates the scrollY property from the current offset to 0 over 300 ms.
        ObjectAnimator.ofInt(this, "scrollY", getScrollY(), 0).setDuration(300).start();
    }

    /** True while a load started by the app itself is still running (it is not a link). */
    public boolean isEmptyLoad() {
        String url = getUrl();
        // Also true when there is no url or about:blank is shown, so a fresh view counts as an
        // empty load.
        return mEmptySkip || TextUtils.isEmpty(url) || "about:blank".equals(url);
    }

    public void resetEmptySkip() {
        mEmptySkip = false;
    }

    public void setIsCanGoBack(boolean canGoBack) {
        mIsCanGoBack = canGoBack;
    }

    public boolean isCanGoBack() {
        return mIsCanGoBack;
    }

    public void setLoadUrlMode(String mode) {
        // Null is stored as an empty string, so neither isLoadUrlInCurrentPage nor
        // isLoadUrlInNewPage matches it.
        mLoadUrlMode = mode == null ? "" : mode;
    }

    public boolean isLoadUrlInCurrentPage() {
        return "current".equals(mLoadUrlMode);
    }

    public boolean isLoadUrlInNewPage() {
        return "new".equals(mLoadUrlMode);
    }

    public void setRegistOnResume(boolean regist) {
        mRegistOnResume = regist;
    }

    /** True when the page asked to be told (javascript:onResume()) when it shows again. */
    public boolean isRegistOnResume() {
        return mRegistOnResume;
    }

    @Override
    public void loadUrl(String url) {
        // javascript: URLs run script in the current page, so they neither mark an empty load nor
        // change the bridge.
        if (url != null && !url.startsWith("javascript:")) {
            mEmptySkip = true;
            setJavascriptInterfaceEnable(needEnableJavascriptInterface(url));
        }
        super.loadUrl(url);
    }

    /** Loads url unless it is the page shown now. */
    public void loadUrlNoFroce(String url) {
        // Both getUrl and getOriginalUrl are compared, so a page reached through a redirect is not
        // loaded again from its first address.
        if (TextUtils.isEmpty(url) || url.equals(getUrl()) || url.equals(getOriginalUrl())) {
            return;
        }
        loadUrl(url);
    }

    /**
     * Opens url as a followed link: web addresses load here, other schemes go to the app that
     * handles them. Returns true when it was handled.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A different WebView passed in gets the url through its own loadUrl, and this view's
        // state is left as it is.
        if (view != null && view != this) {
            view.loadUrl(url);
            return true;
        }
        // file: addresses load here too, whereas the internal client passes them to handleUrl.
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")) {
            loadUrl(url);
            return true;
        }
        return handleUrl(url);
    }

    private boolean handleUrl(String url) {
        // Null and web addresses return false so the caller loads them. Anything else counts as
        // handled, even when no app takes the intent.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets startActivity work when getContext is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception ignored) {
            // no app for this scheme
        }
        return true;
    }

    /** Lets go of what the page held before the view is destroyed. */
    public void releaseAdSource() {
        // The listeners are dropped first, so no event reaches the host while loading stops.
        mH5NativeAdInterface = null;
        mEventListener = null;
        // Any Throwable is ignored, and the bridge flag is reset only when the removal did not
        // throw.
        try {
            stopLoading();
            removeJavascriptInterface(JavascriptAction.JS_NAME);
            mEnableJavascriptInterface = false;
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mH5NativeAdInterface != null) {
            // Every scroll change, whether or not it comes from a fling, is passed on.
            mH5NativeAdInterface.onScrollAfterFling(l, t, oldl, oldt);
        }
    }

    private void fireEvent(int event, Object data) {
        // Events that come after releaseAdSource are dropped, because the listener is null by
        // then.
        if (mEventListener != null) {
            mEventListener.onWebViewEvent(this, event, data);
        }
    }
}
