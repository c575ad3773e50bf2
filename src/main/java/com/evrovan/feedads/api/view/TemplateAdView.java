/*
 * Renders a feed ad as a column: a header row with a square thumbnail and the advertiser name on
 * one line, the title in up to two lines, and an ImageAdView frame holding the first listed image
 * with the ad mark at bottom right. Images load asynchronously through loadImage, so each
 * ImageView is placed in the layout first and filled when its bitmap arrives.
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
 * Feed ad with the advertiser's head image and name above a large image (templates 119/219).
 */
public class TemplateAdView extends AdBaseView {

    public TemplateAdView(Context context) {
        super(context);
    }

    @Override
    protected void render(AdInfo info) {
        Context c = getContext();
        int pad = AppUtil.dp2px(c, 12);
        LinearLayout column = new LinearLayout(c);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);

        LinearLayout head = new LinearLayout(c);
        head.setGravity(Gravity.CENTER_VERTICAL);
        ImageView headImage = new ImageView(c);
        headImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int headSize = AppUtil.dp2px(c, 30);
        head.addView(headImage, new LinearLayout.LayoutParams(headSize, headSize));
        loadImage(headImage, info.getThumb_img());
        // Width 0 with weight 1 lets the name take the rest of the row, so a long name ends in an
        // ellipsis instead of running past the edge.
        LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        nameLp.leftMargin = AppUtil.dp2px(c, 8);
        head.addView(newText(info.getClient(), 14, 0xFF222222, 1), nameLp);
        column.addView(head);

        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLp.topMargin = AppUtil.dp2px(c, 6);
        column.addView(newText(info.getTitle(), 15, 0xFF222222, 2), titleLp);

        ImageAdView.FrameLayoutHolder image = new ImageAdView.FrameLayoutHolder(c);
        int width = AppUtil.getScreenWidth(c) - 2 * pad;
        // Uses the same 0.56 ratio as ImageAdView, based on the screen width less both paddings.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (width * 0.56f));
        lp.topMargin = AppUtil.dp2px(c, 6);
        column.addView(image, lp);
        loadImage(image.image, firstImage());
        image.addView(newAdMark(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
