/*
 * A footer row with a 20dp spinner and a gray text, switched between three states by the
 * LoadMoreView calls. In the loading and no-more states the row is not clickable. The error state
 * installs a click that switches back to loading and then calls the listener given to
 * setOnErrorClickListener.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

import listui.LoadMoreView;

/**
 * List footer: a spinner while the next page loads, a tappable text after a failure, and an end
 * text when there are no more pages.
 */
public class LoadMoreLayout extends LinearLayout implements LoadMoreView {

    private final ProgressBar mProgress;
    private final TextView mText;
    private View.OnClickListener mErrorClickListener;

    public LoadMoreLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 48dp serves as both the minimum height and the fixed layout height.
        int height = Util.dipToPixel(context, 48);
        setMinimumHeight(height);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        mProgress = new ProgressBar(context);
        int size = Util.dipToPixel(context, 20);
        LayoutParams lp = new LayoutParams(size, size);
        lp.rightMargin = Util.dipToPixel(context, 8);
        addView(mProgress, lp);
        mText = new TextView(context);
        mText.setTextColor(Color.GRAY);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(mText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        showLoadMore();
    }

    public void setOnErrorClickListener(View.OnClickListener listener) {
        mErrorClickListener = listener;
    }

    @Override
    public View getView() {
        return this;
    }

    /** Ready for the next page (shown as loading, since reaching the footer loads it). */
    @Override
    public void showLoadMore() {
        // The ready state looks the same as loading: spinner plus loading text.
        showLoading();
    }

    public void showLoading() {
        mProgress.setVisibility(VISIBLE);
        mText.setText("正在加载...");
        // Clearing the listener does not reset clickable, so clickable is set to false separately;
        // otherwise a row left over from the error state would still take taps.
        setOnClickListener(null);
        setClickable(false);
    }

    @Override
    public void onError() {
        mProgress.setVisibility(GONE);
        mText.setText("加载失败，点击重试");
        // setOnClickListener also makes the row clickable.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to loading first, which removes this click handler, so further taps do
                // nothing until the next error.
                showLoading();
                if (mErrorClickListener != null) {
                    mErrorClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void showNoMore() {
        mProgress.setVisibility(GONE);
        mText.setText("没有更多了");
        setOnClickListener(null);
        setClickable(false);
    }
}
