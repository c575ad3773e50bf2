package com.torbedor.iReader.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Background of the book library's top bar: a white fill whose alpha follows the page scroll,
 * with an optional picture (scaled to the width, top aligned) under it. color is the fill shown
 * under everything (usually 0, none). The picture replaces the white fill while shown.
 */
public class MainTabDrawable extends Drawable {

    private final int baseColor;
    private final Bitmap bitmap;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect src = new Rect();
    private final Rect dst = new Rect();
    private int alpha;
    private boolean immersive;
    private boolean showBitmap = true;

    public MainTabDrawable(int color) {
        this(color, null);
    }

    public MainTabDrawable(int color, Bitmap bitmap) {
        this.baseColor = color;
        this.bitmap = bitmap;
    }

    /** The bar reaches under the status bar. */
    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
    }

    public boolean isImmersive() {
        return immersive;
    }

    public void setShowBitmap(boolean show) {
        if (showBitmap != show) {
            showBitmap = show;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (baseColor != 0) {
            fillPaint.setColor(baseColor);
            canvas.drawRect(bounds, fillPaint);
        }
        if (bitmap != null && !bitmap.isRecycled() && showBitmap) {
            int top = bounds.top;
            int height = bounds.width() * bitmap.getHeight() / Math.max(bitmap.getWidth(), 1);
            src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            dst.set(bounds.left, top, bounds.right, top + height);
            bitmapPaint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, src, dst, bitmapPaint);
        }
        fillPaint.setColor(0xFFFFFFFF);
        fillPaint.setAlpha(bitmap != null && showBitmap ? 0 : alpha);
        canvas.drawRect(bounds, fillPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(alpha, 255));
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
