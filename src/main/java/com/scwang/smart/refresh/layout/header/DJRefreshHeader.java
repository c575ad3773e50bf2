/*
 * A pull-to-refresh header for SmartRefreshLayout that shows a centred indeterminate spinner. Its
 * alpha follows the pull percentage through onMoving. onStartAnimator makes it fully opaque while
 * refreshing, and onFinish hides it.
 */
package com.scwang.smart.refresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * The app's pull-to-refresh header for lists: a small spinner that fades in while the list is
 * pulled and spins while it refreshes.
 */
public class DJRefreshHeader extends SimpleComponent implements RefreshHeader {

    private static final int HEIGHT_DP = 60;
    private static final int SPINNER_DP = 24;

    private final ProgressBar mSpinner;

    public DJRefreshHeader(Context context) {
        this(context, null);
    }

    public DJRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        float density = context.getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        // Multiplying by density gives 60 dp in pixels: 165 px at density 2.75, after the cast
        // truncates.
        setMinimumHeight((int) (HEIGHT_DP * density));
        mSpinner = new ProgressBar(context);
        mSpinner.setIndeterminate(true);
        int size = (int) (SPINNER_DP * density);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mSpinner, lp);
        // The spinner starts invisible so nothing shows before the first pull.
        mSpinner.setAlpha(0f);
        // With Translate the header moves down together with the content as it is pulled.
        mSpinnerStyle = SpinnerStyle.Translate;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // percent is pull distance over header height: pulled 30 of 60 gives alpha 0.5.
        // Overpulling past 1 is capped at fully opaque.
        mSpinner.setAlpha(Math.min(1f, percent));
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        mSpinner.setAlpha(1f);
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        mSpinner.setAlpha(0f);
        // Returning 0 asks the layout to close the header with no delay after the refresh ends.
        return 0;
    }
}
