/*
 * A frame with two children: an image filling it and a close icon pinned to its top-right corner.
 * setItem stores the item and loads its image URL through PluginRely at a 100 dp square; taps on
 * the image or the close icon report to the listener with the stored item, and do nothing until
 * both a listener and an item are set.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.FloatItem;
import com.vellelor.iReaderFree.R;

/** The book library's pendant: the item's picture with a small close button at its top right. */
public class FloatOperateView extends FrameLayout {

    public interface OnFloatActionListener {
        void onFloatClose(FloatOperateView view, FloatItem item);

        void onFloatClick(FloatOperateView view, FloatItem item);
    }

    private final ImageView imageView;
    private FloatItem item;
    private OnFloatActionListener listener;

    public FloatOperateView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int closeSize = Util.dipToPixel2(18);
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Margins of half the close button's size make the button overlap the image's corner by
        // half: with an 18 dp button, the image starts 9 dp below the top and ends 9 dp left of
        // the right edge.
        imageParams.topMargin = closeSize / 2;
        imageParams.rightMargin = closeSize / 2;
        addView(imageView, imageParams);
        ImageView closeView = new ImageView(context);
        closeView.setImageResource(R.drawable.ic_bottom_recommend_tips_close);
        // Added after the image, so it draws on top and gets touches first where the two overlap.
        addView(closeView, new LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.RIGHT));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && item != null) listener.onFloatClick(FloatOperateView.this, item);
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && item != null) listener.onFloatClose(FloatOperateView.this, item);
            }
        });
    }

    public void setItem(FloatItem item) {
        this.item = item;
        // A null item is stored but leaves the last loaded picture on screen, while both click
        // handlers then ignore taps.
        if (item != null) {
            int size = Util.dipToPixel2(100);
            PluginRely.loadImage(imageView, item.getImageUrl(), size, size, Bitmap.Config.ARGB_8888);
        }
    }

    public FloatItem getItem() {
        return item;
    }

    public void setListener(OnFloatActionListener listener) {
        this.listener = listener;
    }
}
