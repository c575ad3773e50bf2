package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** The shelf's list (the list style of the shelf). */
public class RecyclerViewBookSelf extends RecyclerView {

    public RecyclerViewBookSelf(Context context) {
        super(context);
    }

    public RecyclerViewBookSelf(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the first row below the head by padding the list. */
    public void updateTopOffset(int offset) {
        setPadding(getPaddingLeft(), Math.max(0, offset), getPaddingRight(), getPaddingBottom());
    }

    public void reset() {
        scrollToPosition(0);
    }
}
