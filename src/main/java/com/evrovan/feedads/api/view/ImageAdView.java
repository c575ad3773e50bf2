/*
 * Renders a feed ad as a vertical column: the first ad's title in up to two lines, then a frame
 * holding the first listed image, cropped to fill, with the ad mark in its bottom-right corner.
 * AdBaseView calls render after clearing its children, then adds the click handling and the close
 * mark.
 */
package com.evrovan.feedads.api.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrovan.feedads.common.AdBaseView;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.util.AppUtil;

/**
 * Feed ad with a title above one large image (templates 101/201).
 */
public class ImageAdView extends AdBaseView {

    public ImageAdView(Context context) {
        super(context);
    }

    @Override
    protected void render(AdInfo info) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = AppUtil.dp2px(getContext(), 12);
        column.setPadding(pad, pad, pad, pad);
        column.addView(newText(info.getTitle(), 15, 0xFF222222, 2));
        FrameLayoutHolder image = new FrameLayoutHolder(getContext());
        int width = AppUtil.getScreenWidth(getContext()) - 2 * pad;
        // The height comes from the screen width minus both paddings, not from the measured width;
        // e.g. a 1080 px screen with 36 px padding gives 1008 * 0.56 = 564 px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (width * 0.56f));
        lp.topMargin = AppUtil.dp2px(getContext(), 8);
        column.addView(image, lp);
        loadImage(image.image, firstImage());
        image.addView(newAdMark(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** An image filling a frame, with room for the ad mark on top. */
    static class FrameLayoutHolder extends android.widget.FrameLayout {
        /**
         * Left package-visible so the owner can load the bitmap into it; TemplateAdView reuses
         * this holder as well.
         */
        final ImageView image;

        FrameLayoutHolder(Context context) {
            super(context);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(0xFFEEEEEE);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
