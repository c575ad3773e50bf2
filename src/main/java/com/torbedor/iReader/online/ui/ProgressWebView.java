package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torbedor.iReader.ui.view.AbsDownloadWebView;

/**
 * A CustomWebView with a thin load progress bar, pull-to-refresh (this layout) and, when asked
 * for (showOffIcon), an error mask with a retry tap after a failed load. Links the page follows
 * go to the WebViewCallback first (processLoadUrl), so the host can open them itself.
 */
public class ProgressWebView extends SwipeRefreshLayout {

    /** Scrolling of the page. */
    public interface ScrollListener {
        default void onWebScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
        }
    }

    /** The host page of this view. */
    public interface WebViewCallback extends ScrollListener {
        /** True when the host handled url and the web view must not load it. */
        boolean processLoadUrl(ProgressWebView progressWebView, String url);

        /** The page asked to change the title bar (flags say what, param the value). */
        void updateTitleBar(AbsDownloadWebView view, int flags, int param);
    }

    /** The error mask over the page was shown or hidden. */
    public interface OnMaskChangeListener {
        void onMaskHide();

        void onMaskShow();
    }

    /** Set by the host when a load was started by pulling down; cleared when it ends. */
    public boolean mIsPullRefresh;

    private final FrameLayout mContentView;
    private final CustomWebView mWebView;
    private final ProgressBar mProgressBar;
    private final boolean mShowOffIcon;
    private TextView mErrorMask;
    private OnWebViewEventListener mEventListener;
    private WebViewCallback mCallback;
    private ScrollListener mScrollListener;
    private OnMaskChangeListener mMaskListener;
    private boolean mLoadFailed;
    private boolean mMaskShown;

    public ProgressWebView(Context context, boolean showOffIcon) {
        super(context);
        mShowOffIcon = showOffIcon;
        mContentView = new FrameLayout(context);
        mWebView = new CustomWebView(context);
        mContentView.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mProgressBar.setVisibility(GONE);
        int barHeight = (int) (2 * context.getResources().getDisplayMetrics().density + 0.5f);
        mContentView.addView(mProgressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP));
        addView(mContentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The page decides whether the pull may start: only at its top.
        setOnChildScrollUpCallback(new OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, View child) {
                return mWebView.canScrollVertically(-1);
            }
        });
        mWebView.setOnWebViewEventListener(new OnWebViewEventListener() {
            @Override
            public void onWebViewEvent(CustomWebView webView, int event, Object data) {
                onPageEvent(webView, event, data);
            }
        });
        if (Build.VERSION.SDK_INT >= 23) {
            mWebView.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (mScrollListener != null) {
                        mScrollListener.onWebScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
                    }
                }
            });
        }
        if (Build.VERSION.SDK_INT >= 26) {
            interceptLinks(mWebView.getWebViewClient());
        }
    }

    /** Puts processLoadUrl in front of the web view's own client; every other call goes on to it. */
    private void interceptLinks(final WebViewClient inner) {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (mCallback != null && url != null && mCallback.processLoadUrl(ProgressWebView.this, url)) {
                    return true;
                }
                return inner.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                inner.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                inner.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                inner.onReceivedError(view, request, error);
            }
        });
    }

    private void onPageEvent(CustomWebView webView, int event, Object data) {
        switch (event) {
            case CustomWebView.EVENT_PAGE_STARTED:
                mLoadFailed = false;
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(VISIBLE);
                break;
            case CustomWebView.EVENT_PROGRESS:
                int progress = data instanceof Integer ? (Integer) data : 0;
                mProgressBar.setProgress(progress);
                mProgressBar.setVisibility(progress >= 100 ? GONE : VISIBLE);
                break;
            case CustomWebView.EVENT_ERROR:
                mLoadFailed = true;
                endLoad();
                showMask(true);
                break;
            case CustomWebView.EVENT_PAGE_FINISHED:
                endLoad();
                if (!mLoadFailed) {
                    showMask(false);
                }
                break;
            default:
                break;
        }
        if (mEventListener != null) {
            mEventListener.onWebViewEvent(webView, event, data);
        }
    }

    private void endLoad() {
        mProgressBar.setVisibility(GONE);
        setRefreshing(false);
        mIsPullRefresh = false;
    }

    private void showMask(boolean show) {
        if (!mShowOffIcon) {
            return;
        }
        if (show) {
            if (mErrorMask == null) {
                mErrorMask = new TextView(getContext());
                mErrorMask.setText("网络异常，点击重试");
                mErrorMask.setGravity(Gravity.CENTER);
                mErrorMask.setTextColor(Color.GRAY);
                mErrorMask.setBackgroundColor(Color.WHITE);
                mErrorMask.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWebView.reload();
                    }
                });
                mContentView.addView(mErrorMask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (!mMaskShown) {
                mMaskShown = true;
                mErrorMask.setVisibility(VISIBLE);
                if (mMaskListener != null) {
                    mMaskListener.onMaskShow();
                }
            }
        } else if (mMaskShown) {
            mMaskShown = false;
            mErrorMask.setVisibility(GONE);
            if (mMaskListener != null) {
                mMaskListener.onMaskHide();
            }
        }
    }

    public CustomWebView getCustomWebView() {
        return mWebView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return this;
    }

    /** The frame holding the web view, the progress bar and the mask. */
    public View getContentView() {
        return mContentView;
    }

    public void loadPage(String url) {
        mWebView.loadUrl(url);
    }

    /** Back in the page's own history; false when it has none. */
    public boolean goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void disablePull() {
        setEnabled(false);
    }

    /** flag: whether pull-to-refresh is on. */
    public void setWebFlag(boolean flag) {
        setEnabled(flag);
    }

    /** Background colour behind the page. */
    public void setWebTheme(int color) {
        mContentView.setBackgroundColor(color);
        mWebView.setBackgroundColor(color);
    }

    public void setOnWebViewEventListener(OnWebViewEventListener listener) {
        mEventListener = listener;
    }

    public void setWebViewCallback(WebViewCallback callback) {
        mCallback = callback;
    }

    public void setScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    public void setOnMaskChangeListener(OnMaskChangeListener listener) {
        mMaskListener = listener;
    }

    public void setH5NativeAdInterface(CustomWebView.IH5NativeAdInterface adInterface) {
        mWebView.setH5NativeAdInterface(adInterface);
    }

    /** Stops the page and frees the web view; the view is not usable afterwards. */
    public void release() {
        mWebView.releaseAdSource();
        mContentView.removeView(mWebView);
        mWebView.destroy();
    }
}
