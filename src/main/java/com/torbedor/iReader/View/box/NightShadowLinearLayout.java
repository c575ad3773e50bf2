package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * A LinearLayout clipped to rounded corners. In night reading mode a dark shade is drawn over
 * its content.
 */
public class NightShadowLinearLayout extends LinearLayout {

    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_BOTTOM_RIGHT = 4;
    public static final int CORNER_BOTTOM_LEFT = 8;
    public static final int CORNER_ALL = 15;

    private static final int NIGHT_SHADOW_COLOR = 0x66000000;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    /** Radii of the four corners, x and y each: top-left, top-right, bottom-right, bottom-left. */
    private final float[] mRadii = new float[8];

    public NightShadowLinearLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public NightShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Rounds the corners named in corners (CORNER_* bits; 15 for all, 3 for the top two) with
     * radius pixels.
     */
    public void setCorners(int radius, int corners) {
        setCorner(0, (corners & CORNER_TOP_LEFT) != 0 ? radius : 0);
        setCorner(1, (corners & CORNER_TOP_RIGHT) != 0 ? radius : 0);
        setCorner(2, (corners & CORNER_BOTTOM_RIGHT) != 0 ? radius : 0);
        setCorner(3, (corners & CORNER_BOTTOM_LEFT) != 0 ? radius : 0);
        updatePath();
    }

    /** Rounds all four corners with the x radius rx and the y radius ry. */
    public void setRxRy(float rx, float ry) {
        for (int i = 0; i < 4; i++) {
            mRadii[i * 2] = rx;
            mRadii[i * 2 + 1] = ry;
        }
        updatePath();
    }

    private void setCorner(int index, float radius) {
        mRadii[index * 2] = radius;
        mRadii[index * 2 + 1] = radius;
    }

    private boolean hasCorners() {
        for (float r : mRadii) {
            if (r > 0) {
                return true;
            }
        }
        return false;
    }

    private void updatePath() {
        mClipPath.reset();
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
        boolean clip = hasCorners();
        int save = 0;
        if (clip) {
            save = canvas.save();
            canvas.clipPath(mClipPath);
        }
        super.draw(canvas);
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            canvas.drawColor(NIGHT_SHADOW_COLOR);
        }
        if (clip) {
            canvas.restoreToCount(save);
        }
    }
}
