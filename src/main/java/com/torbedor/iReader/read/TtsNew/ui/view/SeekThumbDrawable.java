/*
 * Draws a rounded pill holding a text, as wide as the text plus horizontal padding and of fixed
 * height. When a caller passes sizeChanged to setText, the drawable recenters its own bounds
 * around the same center. Every bounds change, whether made here or by the host bar, goes to the
 * position listener. toggleDragState flips a flag that makes draw enlarge the pill beyond its
 * bounds.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.tools.Util;

/**
 * The thumb of the listening progress bar: a pill that shows "position/length". While dragged
 * it grows a little; its bounds are reported so a tip can follow it.
 */
public class SeekThumbDrawable extends Drawable {

    public interface ThumbPositionListener {
        void onThumbBoundsChanged(int left, int top, int right, int bottom);
    }

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int paddingH;
    private final int height;
    private String text = "";
    private boolean dragging;
    private ThumbPositionListener positionListener;

    public SeekThumbDrawable(Context context) {
        paddingH = Util.dipToPixel(context, 8);
        height = Util.dipToPixel(context, 18);
        textPaint.setTextSize(Util.dipToPixel(context, 10));
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
        bgPaint.setColor(0xFFFFFFFF);
    }

    public void setThumbColor(int color) {
        bgPaint.setColor(color);
        invalidateSelf();
    }

    public void setPositionListener(ThumbPositionListener listener) {
        positionListener = listener;
    }

    /** sizeChanged: the text width may differ, so the bar must measure the thumb again. */
    public void setText(String text, boolean sizeChanged) {
        this.text = text == null ? "" : text;
        if (sizeChanged) {
            Rect b = getBounds();
            int w = getIntrinsicWidth();
            int cx = b.centerX();
            // Keeps the center x and the top fixed while the width follows the new text. For
            // example, center 100 and width 40 give left 80 and right 120. Writing cx - w / 2 + w
            // keeps right minus left equal to w even when w is odd.
            setBounds(cx - w / 2, b.top, cx - w / 2 + w, b.top + getIntrinsicHeight());
        }
        invalidateSelf();
    }

    public String getText() {
        return text;
    }

    public void toggleDragState() {
        dragging = !dragging;
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // The measured text width is rounded down and padding is added on both sides, so an empty
        // text gives 2 * paddingH.
        return (int) textPaint.measureText(text) + paddingH * 2;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Fires on every bounds change, including the ones setText makes.
        if (positionListener != null) {
            positionListener.onThumbBoundsChanged(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // While dragged, the pill spreads by 10% of its height on every side, so it draws outside
        // its bounds. For example, an 18 px bounds height draws 21.6 px tall.
        float grow = dragging ? b.height() * 0.1f : 0;
        rect.set(b.left - grow, b.top - grow, b.right + grow, b.bottom + grow);
        // A radius of half the height makes both ends full semicircles.
        float r = rect.height() / 2f;
        canvas.drawRoundRect(rect, r, r, bgPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifting by half of ascent plus descent centers the glyphs' vertical extent on the pill.
        float baseline = rect.centerY() - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, rect.centerX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha goes to both paints. A later setThumbColor replaces the background's alpha with
        // the alpha of the new color.
        bgPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the background takes the filter; the text keeps its color.
        bgPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
