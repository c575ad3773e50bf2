/*
 * Draws a round badge: a filled circle, or a supplied background drawable stretched to the bounds,
 * with white centred text on top. Callers set the bounds and call setText, which requests a
 * redraw. Alpha reaches both paints, while a color filter tints only the circle's paint.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.torbedor.iReader.tools.Util;

/**
 * A round count badge on a folder cover: the number of selected books, or "+N" books just moved
 * in. The background is a red circle, or the given drawable.
 */
public class FolderBadge extends Drawable {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Drawable background;
    private String text = "";

    public FolderBadge(Context context, boolean bold) {
        // Default style: no background drawable and text of 11 sp converted to pixels.
        this(context, bold, 0, Util.sp2px(context, 11));
    }

    public FolderBadge(Context context, boolean bold, int backgroundRes, int textSizePx) {
        bgPaint.setColor(0xFFF54336);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(textSizePx);
        textPaint.setFakeBoldText(bold);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // A resource id of 0 means no drawable, so draw() falls back to the circle.
        if (backgroundRes != 0) {
            background = context.getResources().getDrawable(backgroundRes);
        }
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (background != null) {
            background.setBounds(b);
            background.draw(canvas);
        } else {
            // The radius is half the shorter side, so bounds of 40 by 30 give a radius of 15 and
            // the circle fits the height.
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, bgPaint);
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifts the baseline so the box from ascent to descent is centred: with ascent -20 and
        // descent 5 the baseline sits 7.5 px below the centre.
        float y = b.exactCenterY() - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, b.exactCenterX(), y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        bgPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter does not reach the text paint or a background drawable.
        bgPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
