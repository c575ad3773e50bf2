/*
 * A SmartRefreshLayout header that draws a spinner inside a white oval with a shadow, centred in a
 * 70 dp tall header. The oval's scale follows the pull percentage in onMoving. onStartAnimator
 * sets it to full size for the refresh, and onFinish shrinks it back with a 200 ms animation.
 * onFinish returns that same duration so the layout waits for it.
 */
package com.scwang.smart.refresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * The app's Material-style pull-to-refresh header: a spinner in a white disc that is drawn over
 * the content (the content does not move), growing in while pulled and spinning while refreshing.
 */
public class MaterialHeader extends SimpleComponent implements RefreshHeader {

    private static final int HEIGHT_DP = 70;
    private static final int DISC_DP = 40;
    private static final int SPINNER_DP = 24;

    private final FrameLayout mDisc;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        float density = context.getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (HEIGHT_DP * density));
        mDisc = new FrameLayout(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.WHITE);
        mDisc.setBackground(bg);
        // Elevation gives the disc a shadow so it stands out over the content beneath it.
        mDisc.setElevation(3 * density);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        int spinnerSize = (int) (SPINNER_DP * density);
        // The spinner is centred in the disc at 24 dp, leaving an 8 dp white ring inside the 40 dp
        // disc.
        mDisc.addView(spinner, new FrameLayout.LayoutParams(spinnerSize, spinnerSize, Gravity.CENTER));
        int discSize = (int) (DISC_DP * density);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(discSize, discSize);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mDisc, lp);
        // Scale 0 hides the disc until the first pull without removing it from layout.
        mDisc.setScaleX(0f);
        mDisc.setScaleY(0f);
        // FixedFront keeps the header fixed in front of the content, so the disc appears over a
        // list that does not move.
        mSpinnerStyle = SpinnerStyle.FixedFront;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // percent 0.4 draws the disc at 40% size. Past the trigger distance it stays at 1.
        float scale = Math.min(1f, percent);
        mDisc.setScaleX(scale);
        mDisc.setScaleY(scale);
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // Full size is forced here because the pull may be released before percent reached 1.
        mDisc.setScaleX(1f);
        mDisc.setScaleY(1f);
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // The next pull resets the scale through onMoving, so the shrink does not need to be
        // undone.
        mDisc.animate().scaleX(0f).scaleY(0f).setDuration(200).start();
        // 200 matches the animation's duration, so the layout starts closing only after the disc
        // has shrunk.
        return 200;
    }
}
