package com.torbedor.iReader.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

/**
 * A small floating view attached over a page, shown until dismissed or its timeout ends. Its one
 * user, the shelf's login guide, gives it no content of its own: a word, 登录, at its end takes
 * the tap, and the rest of it lets touches through to the page under it.
 */
public class FloatingWidget extends FrameLayout {

    public interface OnShowListener {
        void onShow();
    }

    private OnShowListener showListener;
    private long timeout = -1L;
    private final Runnable autoDismiss = this::dismiss;
    private final TextView word;

    public FloatingWidget(Context context) {
        super(context);
        setVisibility(GONE);
        word = new TextView(context);
        word.setText(R.string.login_title);
        word.setTextColor(Color.WHITE);
        word.setGravity(Gravity.CENTER);
        word.setMinHeight(Util.dipToPixel2(48));
        word.setPadding(Util.dipToPixel2(16), 0, Util.dipToPixel2(16), 0);
        word.setBackgroundColor(getResources().getColor(R.color.common_selected_red_color));
        addView(word, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END));
    }

    public void setOnShowListener(OnShowListener listener) {
        showListener = listener;
    }

    /** Milliseconds shown before it hides itself; -1 for never. */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setClickListener(View.OnClickListener listener) {
        word.setOnClickListener(listener);
    }

    public void attachTo(FrameLayout parent, FrameLayout.LayoutParams params) {
        if (getParent() == null && parent != null) {
            parent.addView(this, params);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        if (showListener != null) {
            showListener.onShow();
        }
        removeCallbacks(autoDismiss);
        if (timeout > 0) {
            postDelayed(autoDismiss, timeout);
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void dismiss() {
        removeCallbacks(autoDismiss);
        setVisibility(GONE);
    }
}
