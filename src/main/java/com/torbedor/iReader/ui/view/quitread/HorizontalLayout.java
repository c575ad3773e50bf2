/*
 * Lays out a sideways-scrolling row built from a list, with one view per entry made by the
 * subclass in createItemView. setData rebuilds the row on each call and wires each item to report
 * its own position to one shared click listener.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of item views that scrolls sideways; a tap on an item reports its position.
 */
public abstract class HorizontalLayout<T> extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected final LinearLayout mRow;
    private OnItemClickListener mOnItemClickListener;

    public HorizontalLayout(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        // A HorizontalScrollView takes a single direct child, so every item goes into mRow and
        // never into this view itself.
        addView(mRow);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Replaces the items with one view per entry. */
    public void setData(java.util.List<T> data) {
        // Old items are removed first, so repeated calls replace the row instead of adding to it;
        // null data leaves the row empty.
        mRow.removeAllViews();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            // Each listener keeps its own copy of the index, so tapping the third item reports
            // position 2.
            final int position = i;
            View item = createItemView(data.get(i), i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after setData still receives
                    // clicks.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
            mRow.addView(item);
        }
    }

    protected abstract View createItemView(T item, int position);
}
