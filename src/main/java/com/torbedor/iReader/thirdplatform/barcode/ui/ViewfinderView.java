/*
 * Draws the scanner overlay: a dimmed mask outside the framing rectangle, L-shaped marks at its
 * four corners and, when enabled, a horizontal laser line. The laser moves down the frame by a
 * density-scaled step on each draw and wraps back to the top. The framing rectangle is fetched
 * from AppManagerHub until a non-null one is returned, and is then cached; until then nothing is
 * drawn. The laser only advances when onDraw runs again, and within this class only setDrawOptions
 * requests a redraw.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.vellelor.iReaderFree.R;

import camera.AppManagerHub;

public final class ViewfinderView extends View {

    public static final long FRAME_INTERVAL_MS = 30L;

    /**
     * Static, so all instances share it and each constructor overwrites it.
     */
    private static float density;
    private static final int CORNER_THICKNESS = 6;
    private static final int[] LASER_ALPHAS = {0, 128, 255, 128};
    public boolean scanning;
    private boolean drawFrame = true;
    private boolean animateLaser = true;
    private int frameCount;
    /**
     * Offset of the laser line below frameRect.top, in pixels; it starts at 1 and wraps back to 1.
     */
    private int laserY = 1;
    /**
     * Cached after the first non-null lookup, so a later change to the framing rect is not seen by
     * this view.
     */
    private Rect frameRect;
    private Paint maskPaint;
    private int cornerLength;
    private final int maskColor;
    private final int cornerColor;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        maskPaint = new Paint();
        density = resources.getDisplayMetrics().density;
        frameCount = 0;
        // Corner arm length is 20dp converted to pixels, for example 60 px at density 3.0.
        cornerLength = (int) (20.0f * density);
        maskColor = resources.getColor(R.color.barcode_viewfinder_mask_color);
        cornerColor = resources.getColor(R.color.barcode_corner_color);
    }

    public void setDrawOptions(boolean drawFrame, boolean animateLaser) {
        this.drawFrame = drawFrame;
        this.animateLaser = animateLaser;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!drawFrame) {
            return;
        }
        if (frameRect == null) {
            frameRect = AppManagerHub.getInstance().getFramingRect();
        }
        if (frameRect == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        maskPaint.setColor(maskColor);
        // Four rectangles cover everything outside the frame: full-width bands above and below it,
        // plus side bands that span only the frame's height, so no area is painted twice.
        canvas.drawRect(0, 0, width, frameRect.top, maskPaint);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, maskPaint);
        canvas.drawRect(frameRect.right, frameRect.top, width, frameRect.bottom, maskPaint);
        canvas.drawRect(0, frameRect.bottom, width, height, maskPaint);

        // Each corner is two rectangles that share the corner point: a horizontal arm cornerLength
        // wide and a vertical arm cornerLength tall, both CORNER_THICKNESS (6 px, unscaled) thick.
        maskPaint.setColor(cornerColor);
        // left top
        canvas.drawRect(frameRect.left, frameRect.top, frameRect.left + cornerLength, frameRect.top + CORNER_THICKNESS, maskPaint);
        canvas.drawRect(frameRect.left, frameRect.top, frameRect.left + CORNER_THICKNESS, frameRect.top + cornerLength, maskPaint);
        // right top
        canvas.drawRect(frameRect.right - cornerLength, frameRect.top, frameRect.right, frameRect.top + CORNER_THICKNESS, maskPaint);
        canvas.drawRect(frameRect.right - CORNER_THICKNESS, frameRect.top, frameRect.right, frameRect.top + cornerLength, maskPaint);
        // left bottom
        canvas.drawRect(frameRect.left, frameRect.bottom - CORNER_THICKNESS, frameRect.left + cornerLength, frameRect.bottom, maskPaint);
        canvas.drawRect(frameRect.left, frameRect.bottom - cornerLength, frameRect.left + CORNER_THICKNESS, frameRect.bottom, maskPaint);
        // right bottom
        canvas.drawRect(frameRect.right - cornerLength, frameRect.bottom - CORNER_THICKNESS, frameRect.right, frameRect.bottom, maskPaint);
        canvas.drawRect(frameRect.right - CORNER_THICKNESS, frameRect.bottom - cornerLength, frameRect.right, frameRect.bottom, maskPaint);

        if (animateLaser) {
            // The laser is 4 px tall, centred on top + laserY, and inset by half a corner arm on
            // each side; it uses the corner color still set on the paint.
            canvas.drawRect(frameRect.left + cornerLength / 2, frameRect.top + laserY - 2, frameRect.right - cornerLength / 2, frameRect.top + laserY + 2, maskPaint);
            int frameHeight = frameRect.bottom - frameRect.top;

            // Steps 5dp per draw. At density 3.0, laserY goes 1, 16, 31, and so on; in a 300 px
            // tall frame the last line is drawn at 286, and the next value, 301, reaches 299, so
            // laserY returns to 1.
            laserY += (int) (5.0f * density);
            if (laserY >= frameHeight - 1) {
                laserY = 1;
            }
        }
    }
}
