/*
 * Keeps one text popup placed under the tapped rect. show replaces any open popup without
 * notifying, adds a full-width TextView at the top of the parent with a top margin of
 * mRect.bottom, applies the stored visibility mode and calls onShow. A tap calls onClick and then
 * closes the popup. Back is claimed on key down and closed on key up. The listener hears onDismiss
 * only when a popup that was really attached gets removed.
 */
package detail;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import book.BookController;

/**
 * A small text popup over the page (a footnote or message the book links to), placed under the
 * tapped rect. Back closes it.
 */
public class BookKeyHandler {

    protected final Activity mActivity;
    protected final BookController mBook;
    protected final ViewGroup mParent;
    protected final Rect mRect;
    protected TextView mView;
    protected PopupListener mListener;
    protected int mVisibilityMode;

    public BookKeyHandler(Activity activity, BookController book, ViewGroup parent, Rect rect) {
        mActivity = activity;
        mBook = book;
        mParent = parent;
        // The rect is copied, so later changes by the caller do not move the popup. A null rect
        // becomes an empty one, which places the popup at the very top.
        mRect = rect == null ? new Rect() : new Rect(rect);
    }

    public void setPopupListener(PopupListener listener) {
        mListener = listener;
    }

    /** 0 shows the popup normally; any other mode keeps it hidden while it stays open. */
    public void setVisibilityMode(int mode) {
        mVisibilityMode = mode;
        if (mView != null) {
            mView.setVisibility(mode == 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void show(String text) {
        if (mParent == null || mActivity == null) {
            return;
        }
        // dismissView, not dismiss, so replacing a popup sends no onDismiss, only the onShow
        // below.
        dismissView();
        mView = new TextView(mActivity);
        mView.setText(text);
        mView.setTextColor(Color.WHITE);
        mView.setBackgroundColor(0xE0333333);
        int pad = 24;
        mView.setPadding(pad, pad, pad, pad);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick comes before dismiss, so the listener hears the click and then
                // onDismiss.
                if (mListener != null) {
                    mListener.onClick();
                }
                dismiss();
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // With a rect whose bottom is 400, the popup's top edge sits 400 px below the parent's
        // top.
        params.topMargin = mRect.bottom;
        mParent.addView(mView, params);
        // Reapplies a mode set before show, when no view existed, to the new view.
        setVisibilityMode(mVisibilityMode);
        if (mListener != null) {
            mListener.onShow();
        }
    }

    public boolean isShowing() {
        return mView != null && mView.getParent() != null;
    }

    /** Media in the popup: a text popup plays nothing. */
    public boolean isPlaying() {
        return false;
    }

    public void stop() {
    }

    public void dismiss() {
        // dismissView returns true only when it removed an attached view, so a second dismiss
        // sends no second onDismiss.
        if (dismissView() && mListener != null) {
            mListener.onDismiss();
        }
    }

    private boolean dismissView() {
        if (mView != null && mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
            mView = null;
            return true;
        }
        mView = null;
        return false;
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Claims the back key without closing anything; handleKeyUp does the closing.
        return keyCode == KeyEvent.KEYCODE_BACK && isShowing();
    }

    /** Back closes a showing popup. */
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }
}
