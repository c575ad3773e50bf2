/*
 * Clips the image's drawing to a rounded rectangle over the whole view when the radius is
 * positive; zero or negative draws as a plain ImageView. Every setter ends in the float
 * setCornerRadius, which stores the radius and redraws.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView clipped to rounded corners.
 */
public class RoundImageView extends AppCompatImageView {

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private float mRadius;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    /** Pixel radius as an int, for Kotlin callers passing Util.dipToPixel2(). */
    public void setCornerRadius(int radius) {
        setCornerRadius((float) radius);
    }

    public void setRadius(float radius) {
        setCornerRadius(radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The rectangle spans the full view bounds, padding included.
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // Saving and restoring confines the clip to the image, leaving the canvas as it came.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
