/*
 * Builds its overlay lazily on first use: a full-size FrameLayout added to the parent, with a
 * centred spinner and a centred grey text, hidden until a show call. showLoading shows the
 * spinner, showEmpty the configured text, and onError the retry text; hide only sets the overlay
 * gone. The setters return this for chaining. onError reads the retry listener when it runs, so a
 * listener set afterwards is used only on the next error.
 */
package emptyview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import status.EmptyViewProvider;

/**
 * Status view laid over a list's wrapper: a spinner while loading, the empty text when the list
 * has nothing, and a tappable error text that calls the retry listener.
 */
public class EmptyViewBuilder implements EmptyViewProvider {

    private static final String TEXT_ERROR = "加载失败，点击重试";
    private static final String TEXT_EMPTY = "暂无内容";

    private final ViewGroup mParent;
    private FrameLayout mRoot;
    private ProgressBar mProgress;
    private TextView mText;
    private String mEmptyText = TEXT_EMPTY;
    private View.OnClickListener mRetryListener;

    public EmptyViewBuilder(ViewGroup parent) {
        mParent = parent;
    }

    public EmptyViewBuilder setEmptyStatus(String emptyText) {
        // A null or empty text falls back to the default empty message.
        mEmptyText = TextUtils.isEmpty(emptyText) ? TEXT_EMPTY : emptyText;
        return this;
    }

    public EmptyViewBuilder setOnRetryClickListener(View.OnClickListener listener) {
        mRetryListener = listener;
        return this;
    }

    /**
     * Returns null when there is no parent, since ensureView then builds nothing.
     */
    public View getView() {
        ensureView();
        return mRoot;
    }

    public void showLoading() {
        // With no parent the view cannot be built, so every show call quietly does nothing.
        if (!ensureView()) {
            return;
        }
        mRoot.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mText.setVisibility(View.GONE);
        // The listener is cleared but the overlay stays clickable, so taps stop at the overlay and
        // do not reach the list under it while loading.
        mRoot.setOnClickListener(null);
        mRoot.setClickable(true);
    }

    public void showEmpty() {
        showText(mEmptyText, false);
    }

    public void onError() {
        showText(TEXT_ERROR, true);
    }

    public void hide() {
        if (mRoot != null) {
            mRoot.setVisibility(View.GONE);
        }
    }

    private void showText(String text, boolean retry) {
        if (!ensureView()) {
            return;
        }
        mRoot.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        mText.setVisibility(View.VISIBLE);
        mText.setText(text);
        // Only the error text retries; the empty text clears any earlier retry listener, so
        // tapping it does nothing.
        mRoot.setOnClickListener(retry ? mRetryListener : null);
        mRoot.setClickable(true);
    }

    private boolean ensureView() {
        if (mRoot != null) {
            return true;
        }
        if (mParent == null) {
            return false;
        }
        Context context = mParent.getContext();
        mRoot = new FrameLayout(context);
        mProgress = new ProgressBar(context);
        FrameLayout.LayoutParams center = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mRoot.addView(mProgress, center);
        mText = new TextView(context);
        mText.setTextColor(Color.GRAY);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mText.setGravity(Gravity.CENTER);
        mRoot.addView(mText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mRoot.setVisibility(View.GONE);
        // Added last with match-parent size, so it fills the parent; it is built once and reused
        // by every later call.
        mParent.addView(mRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }
}
