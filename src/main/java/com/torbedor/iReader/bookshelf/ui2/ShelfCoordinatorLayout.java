package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.FrameLayout;

/**
 * Root of the new shelf page. When it knows its width it works out one grid cell's width
 * (FIXED_ITEM_WIDTH, 0 until then) so the cells fill the row evenly.
 */
public class ShelfCoordinatorLayout extends FrameLayout {

    /** Cells per row of the shelf grid. */
    public static final int COLUMNS = 3;
    public static int FIXED_ITEM_WIDTH = 0;

    public ShelfCoordinatorLayout(Context context) {
        super(context);
    }

    public ShelfCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int content = w - getPaddingLeft() - getPaddingRight();
        if (content > 0) {
            FIXED_ITEM_WIDTH = content / COLUMNS;
        }
    }
}
