/*
 * Draws a cover inside the padded area, clipped to a rounded rectangle when a radius is set. The
 * background drawable goes first, then either the bitmap, scaled to fill the area with its middle
 * kept, or the default drawable. A fade-in redraws every animation frame until 300 ms have passed,
 * with the default drawable showing under the bitmap meanwhile. The setters only store state and
 * invalidate; onDraw reads that state.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.torbedor.iReader.batch.ui.view.CoverView;

/**
 * A cover image with rounded corners: the bitmap is scaled to fill the view (centre crop) over
 * an optional background; a default drawable shows while there is no bitmap.
 */
public class MultiShapeView extends CoverView {

    private static final long FADE_DURATION = 300;

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final Path mClipPath = new Path();

    private Bitmap mBitmap;
    private Drawable mDefaultDrawable;
    private Drawable mBgDrawable;
    private float mRadius;
    private long mFadeStart;

    public MultiShapeView(Context context) {
        super(context);
    }

    public MultiShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows bitmap; with animate, it fades in. */
    @Override
    public void setImageBitmap(Bitmap bitmap, boolean animate) {
        mBitmap = bitmap;
        // A fade start of 0 means no fade, which happens when animate is off or the bitmap is
        // null.
        mFadeStart = animate && bitmap != null ? System.currentTimeMillis() : 0;
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, false);
    }

    public void setCoverBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, false);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** The bitmap shown while no cover is set. */
    @Override
    public void setImageDefault(Bitmap cover) {
        setDefaultDrawable(cover == null ? null : new BitmapDrawable(getResources(), cover));
    }

    @Override
    public void setImageDefault(BitmapDrawable bitmapDrawable) {
        setDefaultDrawable(bitmapDrawable);
    }

    public void setDefaultDrawable(Drawable drawable) {
        mDefaultDrawable = drawable;
        invalidate();
    }

    @Override
    public void setCoverDefault() {
        setImageBitmap(null, false);
    }

    /** Drawn under the cover, inside the rounded shape. */
    public void setBgDrawable(Drawable drawable) {
        mBgDrawable = drawable;
        invalidate();
    }

    public void setCornerRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    public void setRoundRadius(float radius) {
        setCornerRadius(radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn when the padding leaves no room.
        if (w <= 0 || h <= 0) {
            return;
        }
        mRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        // Saved so that restoreToCount at the end undoes the clip and leaves the canvas as it was.
        int save = canvas.save();
        if (mRadius > 0) {
            mClipPath.reset();
            mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
            canvas.clipPath(mClipPath);
        }
        if (mBgDrawable != null) {
            mBgDrawable.setBounds((int) mRect.left, (int) mRect.top, (int) mRect.right, (int) mRect.bottom);
            mBgDrawable.draw(canvas);
        }
        // A recycled bitmap is treated as absent, so the default drawable shows instead.
        Bitmap bitmap = mBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            int alpha = 255;
            if (mFadeStart > 0) {
                long passed = System.currentTimeMillis() - mFadeStart;
                if (passed < FADE_DURATION) {
                    // Alpha grows with elapsed time: 150 ms of 300 gives 255*150/300 = 127.
                    // Another frame is requested until the time is up.
                    alpha = (int) (255 * passed / FADE_DURATION);
                    postInvalidateOnAnimation();
                } else {
                    // The fade is done, so later draws skip the timing.
                    mFadeStart = 0;
                }
            }
            // During a fade the default drawable shows through the partly transparent bitmap.
            if (alpha < 255 && mDefaultDrawable != null) {
                drawDefault(canvas);
            }
            drawBitmap(canvas, bitmap, alpha);
        } else if (mDefaultDrawable != null) {
            drawDefault(canvas);
        }
        canvas.restoreToCount(save);
    }

    private void drawDefault(Canvas canvas) {
        mDefaultDrawable.setBounds((int) mRect.left, (int) mRect.top, (int) mRect.right, (int) mRect.bottom);
        mDefaultDrawable.draw(canvas);
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap, int alpha) {
        // Takes the larger of the two ratios so the bitmap covers the whole rect, with the
        // overflow centred and clipped. Example: a 100x150 rect and a 200x200 bitmap give scale
        // max(0.5, 0.75) = 0.75, a drawn size of 150x150, dx = left - 25 and dy = top.
        float scale = Math.max(mRect.width() / bitmap.getWidth(), mRect.height() / bitmap.getHeight());
        float dx = mRect.left + (mRect.width() - bitmap.getWidth() * scale) / 2f;
        float dy = mRect.top + (mRect.height() - bitmap.getHeight() * scale) / 2f;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(dx, dy);
        // A shader with a local matrix draws the scaled bitmap through drawRect, so both the
        // rounded clip and the paint alpha apply.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mMatrix);
        mBitmapPaint.setShader(shader);
        mBitmapPaint.setAlpha(alpha);
        canvas.drawRect(mRect, mBitmapPaint);
    }
}
