/*
 * Draws an image cropped to fill the view and clipped to a rounded rectangle, rounding only the
 * corners chosen in the bit set. setCornersEnabled and setCorners store their state and
 * invalidate. onDraw reads that state on each pass and rebuilds the clip path from the view's
 * current width and height, so a size change needs no extra call.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The book cover of the listening page with rounded corners. corners is a bit set of the corners
 * to round: 1 top left, 2 top right, 4 bottom right, 8 bottom left (15 all).
 */
public class BookCornersView extends ImageView {

    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private boolean cornersEnabled;
    private int radius;
    private int corners = 15;

    public BookCornersView(Context context) {
        this(context, null);
    }

    public BookCornersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setCornersEnabled(boolean enabled) {
        cornersEnabled = enabled;
        invalidate();
    }

    public void setCorners(int radius, int corners) {
        this.radius = radius;
        this.corners = corners;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With rounding off, or with a radius of zero or less, the image draws unclipped. A radius
        // set through setCorners has no visible effect until setCornersEnabled(true).
        if (!cornersEnabled || radius <= 0) {
            super.onDraw(canvas);
            return;
        }
        rect.set(0, 0, getWidth(), getHeight());
        // Each bit picks one corner. For example, corners 5 (1|4) rounds top left and bottom right
        // and leaves tr and bl at 0.
        float tl = (corners & 1) != 0 ? radius : 0;
        float tr = (corners & 2) != 0 ? radius : 0;
        float br = (corners & 4) != 0 ? radius : 0;
        float bl = (corners & 8) != 0 ? radius : 0;
        clip.reset();
        // addRoundRect takes an x and a y radius for each corner in clockwise order from top left,
        // so each value appears twice.
        clip.addRoundRect(rect, new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        // Saving and then restoring to that count removes the clip again, so it does not affect
        // drawing that follows this view.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
