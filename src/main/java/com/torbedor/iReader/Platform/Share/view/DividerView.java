/*
 * Draws one horizontal line between the left and right padding at half the view's height. Colour,
 * stroke width and an optional dash pattern are set from code, and each setter redraws the view.
 */
package com.torbedor.iReader.Platform.Share.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

/** A horizontal dashed line across the view's width, centred vertically. */
public class DividerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float dashWidth;
    private float dashGap;

    public DividerView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setLineHeight(float height) {
        paint.setStrokeWidth(height);
        invalidate();
    }

    public void setDashWidth(float width) {
        dashWidth = width;
        updateEffect();
    }

    public void setDashGap(float gap) {
        dashGap = gap;
        updateEffect();
    }

    private void updateEffect() {
        // Dashes are used only when both width and gap are above zero; otherwise the effect is
        // cleared and the line is solid, so a width of 6 with a gap of 0 stays solid.
        paint.setPathEffect(dashWidth > 0 && dashGap > 0 ? new DashPathEffect(new float[]{dashWidth, dashGap}, 0) : null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, paint);
    }
}
