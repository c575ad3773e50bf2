package com.torbedor.iReader.sign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

import presenter.BookShelfPresenter;
import shelfsign.SignInfo;

/**
 * The shelf's title bar: a title, the sign text, and the entries reported by position: the
 * recommended link (4, while the shelf has one), search (1), reading history (2), the menu (0).
 */
public class BaseShelfTitleBar extends LinearLayout {

    public interface OnTitleBarClickListener {
        void onTitleBarClick(View v, int position);
    }

    protected final TextView titleView;
    protected final TextView signView;
    protected final TextView recommendView;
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
        recommendView = entry(new TextView(context), 4);
        recommendView.setVisibility(GONE);
        entry(new TextView(context), 1).setText("搜索");
        entry(new ImageView(context), 2).setImageResource(R.drawable.ic_read_history_black);
        entry(new ImageView(context), 0).setImageResource(R.drawable.ic_more);
    }

    /** Adds a tap target of at least 48dp that reports position to the listener. */
    private <T extends View> T entry(T view, int position) {
        view.setMinimumWidth(Util.dipToPixel2(48));
        view.setMinimumHeight(Util.dipToPixel2(48));
        view.setPadding(Util.dipToPixel2(12), 0, Util.dipToPixel2(12), 0);
        if (view instanceof TextView) {
            ((TextView) view).setGravity(Gravity.CENTER);
        }
        view.setOnClickListener(v -> { if (listener != null) listener.onTitleBarClick(v, position); });
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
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

    public void setRecommendItem(BookShelfPresenter.RecommendItem item) {
        recommendView.setText(item == null ? "" : item.name);
        recommendView.setVisibility(item == null ? GONE : VISIBLE);
    }
}
