/*
 * Draws a round swatch by hand in onDraw. It draws either the bitmap, clipped to a circle, or a
 * filled circle of the colour. For type 1 it then draws a ring, and when selected it draws the
 * check bitmap on top. Each setter only stores its value and calls invalidate, so the next draw
 * picks it up.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A round swatch of a reading theme: its colour or image, a ring in the theme's frame colour and
 * a check mark while selected.
 */
public class ImageStyleView extends LinearLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Bitmap selectBitmap;
    private int color;
    private int type;
    private int frameColor;
    private boolean selected;

    public ImageStyleView(Context context) {
        super(context);
        // A LinearLayout skips onDraw unless this is turned off, so without it nothing here would
        // be painted.
        setWillNotDraw(false);
    }

    public ImageStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** The theme's image; round crops it to the circle. */
    public void setBitmap(Bitmap bitmap, boolean round) {
        this.bitmap = bitmap;
        invalidate();
    }

    /** type 1 draws a ring of frameColor around the swatch. */
    public void setType(int type, int frameColor) {
        this.type = type;
        this.frameColor = frameColor;
        invalidate();
    }

    public void setSelectBitmap(Bitmap bitmap) {
        selectBitmap = bitmap;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setIsSelect(boolean select) {
        selected = select;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float r = Math.min(w, h) / 2f;
        // The ring is r/14 thick and at least 1 px, but only for type 1. Example: r = 70 gives a 5
        // px ring.
        float ring = type == 1 ? Math.max(1f, r / 14f) : 0f;
        paint.setStyle(Paint.Style.FILL);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.save();
            android.graphics.Path clip = new android.graphics.Path();
            // The bitmap is stretched to the whole view, then clipped to the circle inside the
            // ring.
            clip.addCircle(w / 2f, h / 2f, r - ring, android.graphics.Path.Direction.CW);
            canvas.clipPath(clip);
            canvas.drawBitmap(bitmap, null, new RectF(0, 0, w, h), paint);
            canvas.restore();
        } else {
            paint.setColor(color);
            // With no usable bitmap, the circle is filled with the plain colour.
            canvas.drawCircle(w / 2f, h / 2f, r - ring, paint);
        }
        if (ring > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ring);
            paint.setColor(frameColor);
            // The stroke is centred at r - ring/2, so it covers radii r - ring to r and its outer
            // edge meets the view's edge.
            canvas.drawCircle(w / 2f, h / 2f, r - ring / 2f, paint);
        }
        if (selected && selectBitmap != null && !selectBitmap.isRecycled()) {
            int bw = selectBitmap.getWidth();
            int bh = selectBitmap.getHeight();
            // The check mark is drawn at its own pixel size, centred in the view.
            int left = (int) ((w - bw) / 2f);
            int top = (int) ((h - bh) / 2f);
            canvas.drawBitmap(selectBitmap, null, new Rect(left, top, left + bw, top + bh), null);
        }
    }
}
