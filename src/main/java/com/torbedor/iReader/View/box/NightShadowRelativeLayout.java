/*
 * Clips the layout and its children to a rounded-rectangle path. When the reading config is in
 * night mode, it also paints a translucent black shade inside that clip. setCorners stores an x/y
 * radius pair per corner and rebuilds the path from the current size. onSizeChanged rebuilds the
 * path again, so it follows the view bounds.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * A RelativeLayout clipped to rounded corners; in night reading mode a dark shade is drawn over its
 * content (as NightShadowLinearLayout).
 */
public class NightShadowRelativeLayout extends RelativeLayout {

    private static final int NIGHT_SHADOW_COLOR = 0x66000000;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    /**
     * Four x/y radius pairs in the order addRoundRect expects: top-left, top-right, bottom-right,
     * bottom-left.
     */
    private final float[] mRadii = new float[8];

    public NightShadowRelativeLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public NightShadowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Rounds the corners named in corners (NightShadowLinearLayout.CORNER_* bits) with radius. */
    public void setCorners(int radius, int corners) {
        int[] bits = {NightShadowLinearLayout.CORNER_TOP_LEFT, NightShadowLinearLayout.CORNER_TOP_RIGHT,
                NightShadowLinearLayout.CORNER_BOTTOM_RIGHT, NightShadowLinearLayout.CORNER_BOTTOM_LEFT};
        for (int i = 0; i < 4; i++) {
            // Example: corners 3 (top-left plus top-right) gives radius to entries 0 to 3 and 0 to
            // entries 4 to 7, rounding only the top edge.
            float r = (corners & bits[i]) != 0 ? radius : 0;
            mRadii[i * 2] = r;
            mRadii[i * 2 + 1] = r;
        }
        updatePath();
    }

    private void updatePath() {
        mClipPath.reset();
        // Uses the size at call time, so a call before layout builds a path for a 0 by 0 rect that
        // onSizeChanged later replaces.
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath();
    }

    @Override
    public void draw(Canvas canvas) {
        // Unlike NightShadowLinearLayout, the clip is applied even when every radius is 0, which
        // then clips to the plain bounds.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.draw(canvas);
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            canvas.drawColor(NIGHT_SHADOW_COLOR);
        }
        // Restoring to the saved count removes the clip again, so whatever the parent draws next
        // is not clipped.
        canvas.restoreToCount(save);
    }
}
