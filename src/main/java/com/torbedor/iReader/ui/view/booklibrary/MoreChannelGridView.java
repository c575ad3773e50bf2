/*
 * Lays out channels in ChannelGridDimens' four stretched columns with its spacings and no press
 * highlight. onMeasure makes the grid as tall as all its rows, because a scroll view around it
 * does the scrolling.
 */
package com.torbedor.iReader.ui.view.booklibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** The editor's lower grid: four columns, as tall as its content (it lives in a scroll view). */
public class MoreChannelGridView extends GridView {

    public MoreChannelGridView(Context context) {
        this(context, null);
    }

    public MoreChannelGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(ChannelGridDimens.COLUMNS);
        setHorizontalSpacing(ChannelGridDimens.horizontalSpacing);
        setVerticalSpacing(ChannelGridDimens.verticalSpacing);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setSelector(android.R.color.transparent);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large size makes the grid measure every row; the size is
        // shifted right by 2 because a measure spec's top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
