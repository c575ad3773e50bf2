/*
 * Builds, for each recommended book in the leave-reading dialog, a vertical card 72 dp wide. The
 * card holds a cover in a 3:4 frame that Glide fills when a cover url exists, with the book name
 * under it in up to two lines. The base class places the cards in its row and handles their taps.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;
import com.torbedor.iReader.tools.Util;

/**
 * The books recommended in the leave-reading dialog: cover and name of each, side by side.
 */
public class QuitHorizontalLayout extends HorizontalLayout<RecommendBookInfo> {

    public QuitHorizontalLayout(Context context) {
        super(context);
    }

    @Override
    protected View createItemView(RecommendBookInfo book, int position) {
        Context context = getContext();
        // One width serves the cover and the name, so the text wraps at the cover's edge.
        int width = Util.dipToPixel2(context, 72);
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = Util.dipToPixel2(context, 6);
        item.setPadding(pad, pad, pad, pad);

        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The grey background shows while the cover loads, and stays when there is no cover url.
        cover.setBackgroundColor(0xFFEEEEEE);
        // The cover is 4/3 as tall as it is wide; at a density of 3.0 that is 216 by 288 px.
        item.addView(cover, new LinearLayout.LayoutParams(width, width * 4 / 3));
        // An empty cover url skips loading, leaving the grey placeholder.
        if (!TextUtils.isEmpty(book.getCover())) {
            Glide.with(context).load(book.getCover()).into(cover);
        }

        TextView name = new TextView(context);
        name.setText(book.getName());
        name.setMaxLines(2);
        // Names longer than two lines end in an ellipsis, so every card keeps the same height.
        name.setEllipsize(TextUtils.TruncateAt.END);
        // With no unit given, 12 is taken as scaled pixels.
        name.setTextSize(12);
        name.setGravity(Gravity.CENTER_HORIZONTAL);
        item.addView(name, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        return item;
    }
}
