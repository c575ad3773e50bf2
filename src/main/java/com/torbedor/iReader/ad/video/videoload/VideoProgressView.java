/*
 * Draws a horizontal progress bar: a flat background and a drawable fill, both clipped to a
 * pill-shaped outline. onSizeChanged rebuilds that outline from the new size. setProgress clamps
 * the value and requests a redraw. onDraw clips, paints the background and sizes the fill from the
 * stored fraction.
 */
package com.torbedor.iReader.ad.video.videoload;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

public class VideoProgressView extends View{
    public Drawable progressDrawable;
    /**
     * Fraction of the track to fill; setProgress keeps it within 0 to 1, but the public field can
     * also be written directly.
     */
    public float progress = 0f;
    public Rect progressRect;
    public RectF viewRect;
    public Path clipPath;

    public VideoProgressView(Context context) {
        super(context);
        init();
    }

    public VideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        progressDrawable = getContext().getResources().getDrawable(R.drawable.bg_progress_bar_progress);
        progressRect = new Rect();
        viewRect = new RectF();
        clipPath = new Path();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
        canvas.drawColor(Color.parseColor("#F2F2F2"));
        // The fill width is the fraction times the view width less Util.dipToPixel2(3), truncated
        // to int; if that call returned 3 on a 100-px view, progress 0.5 gives (int)(0.5*97)=48.
        int progressWidth = (int) (progress * (getWidth() - Util.dipToPixel2(3)));
        progressRect.set(0, 0, progressWidth, getHeight());
        progressDrawable.setBounds(progressRect);
        progressDrawable.draw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        viewRect.set(0, 0, getWidth(), getHeight());
        // A corner radius of half the height rounds both ends fully; the integer division means a
        // 25-px height gives a radius of 12.
        clipPath.addRoundRect(viewRect, getHeight() / 2, getHeight() / 2, Path.Direction.CCW);
    }

    public void setProgress(float progress) {
        // Clamps into [0,1], so 1.4 becomes 1 and -0.2 becomes 0; invalidate then schedules onDraw
        // with the new value.
        this.progress = Math.max(Math.min(progress, 1), 0);
        invalidate();
    }
}
