/*
 * Draws a count badge over the frame's children. setDownloadCount clamps the count, stores it and
 * asks for a redraw. dispatchDraw paints the circle and number after the children, so the badge
 * sits on top of them.
 */
package com.torbedor.iReader.point;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torbedor.iReader.tools.Util;

/** A frame with a red count badge at its top right (hidden at 0). */
public class UIPointFrameLayout extends FrameLayout {

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;

    public UIPointFrameLayout(Context context) {
        this(context, null);
    }

    public UIPointFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        pointPaint.setColor(0xFFE8554D);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(Util.dipToPixel(context, 9));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDownloadCount(int count) {
        // A negative count is stored as 0, which hides the badge.
        this.count = Math.max(0, count);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (count <= 0) {
            return;
        }
        String text = count > 99 ? "99+" : String.valueOf(count);
        // The radius is the text size, or half the text width plus 4 px if that is larger. For
        // example, at a 27 px text size, "99+" measuring 30 px gives max(27, 19) = 27.
        float radius = Math.max(textPaint.getTextSize(), textPaint.measureText(text) / 2f + 4);
        // Centring the circle one radius in from the right and top edges makes it touch both
        // edges.
        float cx = getWidth() - radius;
        float cy = radius;
        canvas.drawCircle(cx, cy, radius, pointPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Offsetting the baseline by half of ascent plus descent centres the glyphs vertically on
        // cy.
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
