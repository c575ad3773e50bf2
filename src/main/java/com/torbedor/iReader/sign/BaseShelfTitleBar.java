package com.torbedor.iReader.sign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import shelfsign.SignInfo;

/** The shelf's title bar: a title and the sign-in entry, both reported by position. */
public class BaseShelfTitleBar extends LinearLayout {

    public interface OnTitleBarClickListener {
        void onTitleBarClick(View v, int position);
    }

    protected final TextView titleView;
    protected final TextView signView;
    protected OnTitleBarClickListener listener;
    protected SignInfo signInfo;

    public BaseShelfTitleBar(Context context) {
        this(context, null);
    }

    public BaseShelfTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        signView = new TextView(context);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(signView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView.setOnClickListener(v -> { if (listener != null) listener.onTitleBarClick(v, 0); });
        signView.setOnClickListener(v -> { if (listener != null) listener.onTitleBarClick(v, 1); });
    }

    public void setListener(OnTitleBarClickListener listener) {
        this.listener = listener;
    }

    /** The view popups of the bar drop down from. */
    public View getAnchorView() {
        return signView;
    }

    public void setSignInfo(SignInfo info) {
        signInfo = info;
        signView.setText(info == null || info.title == null ? "" : info.title);
    }
}
