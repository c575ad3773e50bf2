/*
 * Builds the banner as a horizontal row: a 72 by 48 dp center-cropped image from the ad's first
 * image, then a vertical column with title, description and ad mark. The row is white, padded 8 dp
 * on each side and added with a fixed height.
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
 * Banner: image on the left, title and description on the right, 64 dp high.
 */
public class BannerAdView extends AdBaseView {

    public BannerAdView(Context context) {
        super(context);
    }

    @Override
    protected void render(AdInfo info) {
        Context c = getContext();
        int pad = AppUtil.dp2px(c, 8);
        LinearLayout row = new LinearLayout(c);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        row.setBackgroundColor(0xFFFFFFFF);
        ImageView image = new ImageView(c);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(image, new LinearLayout.LayoutParams(AppUtil.dp2px(c, 72), AppUtil.dp2px(c, 48)));
        loadImage(image, firstImage());
        LinearLayout texts = new LinearLayout(c);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(newText(info.getTitle(), 14, 0xFF222222, 1));
        texts.addView(newText(info.getDesc(), 12, 0xFF999999, 1));
        texts.addView(newAdMark());
        // Width 0 with weight 1 makes the text column take all width left after the image, the
        // padding and this margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        lp.leftMargin = pad;
        row.addView(texts, lp);
        // The fixed 64 dp height matches the content: a 48 dp image plus 8 dp padding above and
        // below gives 64.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, AppUtil.dp2px(c, 64)));
    }
}
