/*
 * Builds its whole layout in code in the constructor: a frame with two overlapping cover images,
 * then a name line and a chapter line below it. The four setters only pass bitmaps or text into
 * those fixed children, so the cell can be filled again at any time without rebuilding it.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/** The first shelf cell: the user's own book list, two stacked covers with its name and line. */
public class ShelfAlbumView extends LinearLayout {

    private final ImageView mTop;
    private final ImageView mBottom;
    private final TextView mName;
    private final TextView mChap;

    public ShelfAlbumView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Uses the list's own params type with a fixed 172dp height: 110dp for the covers plus the
        // two text lines.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(172)));
        FrameLayout covers = new FrameLayout(context);
        // Added to the frame first, so it is drawn beneath the top cover. Its 12dp left and 8dp
        // top margins let its edge show behind that cover.
        mBottom = new ImageView(context);
        mBottom.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams bottomLp = new FrameLayout.LayoutParams(Util.dipToPixel2(72), Util.dipToPixel2(96));
        bottomLp.leftMargin = Util.dipToPixel2(12);
        bottomLp.topMargin = Util.dipToPixel2(8);
        covers.addView(mBottom, bottomLp);
        mTop = new ImageView(context);
        mTop.setScaleType(ImageView.ScaleType.CENTER_CROP);
        covers.addView(mTop, new FrameLayout.LayoutParams(Util.dipToPixel2(72), Util.dipToPixel2(96)));
        // 110dp holds the 96dp cover plus its 8dp offset, which is 104dp.
        addView(covers, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(110)));
        mName = line(context, 13, "#333333");
        mChap = line(context, 12, "#999999");
        addView(mName);
        addView(mChap);
    }

    /**
     * Shared style for both text lines: a single line cut off with an ellipsis at the end,
     * centred. The colour is parsed from a hex string.
     */
    private static TextView line(Context context, int sp, String color) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(Color.parseColor(color));
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    public void setBitmapTop(Bitmap bitmap) {
        mTop.setImageBitmap(bitmap);
    }

    public void setBitmapBottom(Bitmap bitmap) {
        mBottom.setImageBitmap(bitmap);
    }

    /**
     * Sets plain text, not a drawable.
     */
    public void setNameDrawable(String name) {
        mName.setText(name);
    }

    public void setChapDrawable(String text) {
        mChap.setText(text);
    }
}
