/*
 * Builds a three-button bar at the bottom of the reader for moving between search hits, with each
 * button an evenly weighted text view. Every button forwards its clicks to the single listener set
 * with setSearchRectListener, which receives the pressed view and can switch on its id. With no
 * listener set, the clicks are dropped.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

/**
 * The bar shown while stepping through search hits: previous hit (R.id.search_prev), back to the
 * search window (R.id.search_quick) and next hit (R.id.search_next). Clicks go to the search rect
 * listener, which tells them apart by id.
 */
public class WindowReadQuick extends WindowBase {

    private OnClickListener mSearchRectListener;

    public WindowReadQuick(Context context) {
        super(context);
    }

    public void setSearchRectListener(OnClickListener listener) {
        mSearchRectListener = listener;
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        Context context = getContext();
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(ReadMenuAdapter.getMenuBackgroundColor());
        bar.addView(newButton(context, R.id.search_prev, "上一个"), weight());
        bar.addView(newButton(context, R.id.search_quick, "搜索"), weight());
        bar.addView(newButton(context, R.id.search_next, "下一个"), weight());
        addButtom(bar);
    }

    private View newButton(Context context, int id, String text) {
        TextView view = new TextView(context);
        // The resource id is the only thing that tells the three buttons apart in the listener.
        view.setId(id);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(ReadMenuAdapter.getMenuTextColor());
        int pad = Util.dipToPixel2(context, 14);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchRectListener != null) {
                    mSearchRectListener.onClick(v);
                }
            }
        });
        return view;
    }

    /**
     * Zero width with weight 1 splits the bar into three equal parts.
     */
    private static LinearLayout.LayoutParams weight() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    }
}
