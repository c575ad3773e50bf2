/*
 * Renders a 72 dp square, center-cropped image from the ad's first image and puts the ad mark in
 * its bottom-end corner.
 */
package com.evrovan.feedads.api.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;

import com.evrovan.feedads.common.AdBaseView;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.util.AppUtil;

/**
 * Floating ad: one square image, 72 dp.
 */
public class FloatAdView extends AdBaseView {

    public FloatAdView(Context context) {
        super(context);
    }

    @Override
    protected void render(AdInfo info) {
        int size = AppUtil.dp2px(getContext(), 72);
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(size, size));
        loadImage(image, firstImage());
        // Added after the image, so the mark draws above it.
        addView(newAdMark(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }
}
