/*
 * A Drawable that paints a string inside its bounds minus a padding rectangle, using one TextPaint
 * whose color, size, typeface and boldness the setters change. draw works out how many lines of
 * the font's height fit, fills each line but the last with as many characters as breakText allows,
 * and ellipsizes whatever remains into the last line. Sizes are given in sp and turned into pixels
 * through the app context.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * A line of text drawn inside its bounds (a shelf cover's title or label). The text wraps onto as
 * many lines as the bounds' height holds; the last line is cut with an ellipsis.
 */
public class TextLabel extends Drawable {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Rect padding = new Rect();
    private String text = "";

    public TextLabel() {
        paint.setColor(0xFF333333);
        paint.setTextSize(Util.sp2px(APP.getAppContext(), 13));
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidateSelf();
    }

    public String getText() {
        return text;
    }

    /** Takes a color resource id (or, failing that, a color value). */
    public void setTextColor(int color) {
        // getColor throws for an int that is no color resource, and the catch then uses the int
        // itself as an ARGB color.
        try {
            paint.setColor(APP.getResources().getColor(color));
        } catch (Exception e) {
            paint.setColor(color);
        }
        invalidateSelf();
    }

    /** Size in sp. */
    public void setTextSize(int sp) {
        paint.setTextSize(Util.sp2px(APP.getAppContext(), sp));
        invalidateSelf();
    }

    public void setTypeface(Typeface typeface) {
        // Unlike the text, color and size setters, the typeface, bold and padding setters do not
        // call invalidateSelf, so their change shows on the next redraw.
        paint.setTypeface(typeface);
    }

    public void setBold(boolean bold) {
        paint.setFakeBoldText(bold);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Rect b = getBounds();
        int width = b.width() - padding.left - padding.right;
        if (width <= 0) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        // Example: a 40 px content height with a 17 px line gives 2 lines; a height below one line
        // still gives 1, so some text is always drawn.
        int lines = Math.max(1, (int) ((b.height() - padding.top - padding.bottom) / lineHeight));
        // ascent is negative, so subtracting it puts the first baseline one ascent below the top
        // padding.
        float y = b.top + padding.top - fm.ascent;
        String rest = text;
        for (int i = 0; i < lines && rest.length() > 0; i++) {
            String line;
            if (i == lines - 1) {
                line = TextUtils.ellipsize(rest, paint, width, TextUtils.TruncateAt.END).toString();
                rest = "";
            } else {
                int count = paint.breakText(rest, true, width, null);
                // Taking at least one character keeps the loop moving even when no single
                // character fits the width.
                line = rest.substring(0, Math.max(1, count));
                rest = rest.substring(line.length());
            }
            canvas.drawText(line, b.left + padding.left, y, paint);
            y += lineHeight;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
