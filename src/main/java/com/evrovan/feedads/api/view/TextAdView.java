/*
 * Renders a text-only feed ad as a padded column: the title and the lighter grey description, each
 * in up to two lines, then the ad mark. newText turns a null title or description into empty text.
 */
package com.evrovan.feedads.api.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.evrovan.feedads.common.AdBaseView;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.util.AppUtil;

/**
 * Text-only feed ad: title, description and the ad mark (template 102).
 */
public class TextAdView extends AdBaseView {

    public TextAdView(Context context) {
        super(context);
    }

    @Override
    protected void render(AdInfo info) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = AppUtil.dp2px(getContext(), 12);
        column.setPadding(pad, pad, pad, pad);
        column.addView(newText(info.getTitle(), 15, 0xFF222222, 2));
        column.addView(newText(info.getDesc(), 13, 0xFF999999, 2));
        // Wrap-content width keeps the mark at its own size rather than stretching it across the
        // column.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = AppUtil.dp2px(getContext(), 6);
        column.addView(newAdMark(), lp);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
