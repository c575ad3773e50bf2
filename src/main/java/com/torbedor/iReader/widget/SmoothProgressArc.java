/*
 * Draws a circular progress ring with a centered percentage that eases from the last drawn value
 * toward a target. setProgress records the start value and target, chooses a duration and requests
 * a redraw, marking the start time as not yet taken. Each onDraw stamps that time on the first
 * frame, interpolates the elapsed fraction, draws the track, arc and text, reports the drawn value
 * to the listener and keeps invalidating until the fraction reaches 1. Redraw requests are posted
 * when they come from a thread other than the one that built the view.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.os.Process;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

import colors.ColorUtil;

public class SmoothProgressArc extends View {

    public interface OnProgressChangeListener {
        void onProgressChange(float progress);
    }

    public static final int START_ANGLE = -90;
    public static final float FULL_ANGLE = 360f;

    /**
     * Sentinel for startTime meaning the clock starts on the next frame rather than when
     * setProgress was called.
     */
    public static final int NOT_STARTED = -1;

    public RectF             arcBounds;
    public Paint             trackPaint;
    public Paint             progressPaint;
    public Paint             textPaint;
    public Interpolator      interpolator;
    public int               strokeWidth;
    public int               progressColor;
    /**
     * Id of the constructing thread, compared in refresh to pick invalidate or postInvalidate.
     */
    public int               threadId;
    public StringBuilder     textBuilder       = new StringBuilder(4);
    public boolean           useCenter         = false;
    public float             arcStartAngle;
    /**
     * Zero makes drawProgress jump straight to the target.
     */
    public long              duration;
    public long              startTime;
    public float             startProgress;
    public float             targetProgress;
    public float             currentProgress;
    public float             sweepAngle;
    public OnProgressChangeListener progressListener;

    public SmoothProgressArc(Context context) {
        super(context);
        init(context);
    }

    public SmoothProgressArc(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmoothProgressArc(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Starting from 0 toward a partial target uses a 12000 ms creep, while a full target finishes
     * in 50 ms; later steps shorten as the drawn value passes 0.80 and 0.95.
     */
    private int computeDuration() {
        if (currentProgress == 0) {
            return targetProgress < 1f ? 12000 : 50;
        } else if (currentProgress >= 0.95) {
            return 20;
        } else if (currentProgress >= 0.80) {
            return 80;
        } else {
            return 100;
        }
    }

    private void init(Context context) {
        threadId = Process.myTid();
        strokeWidth = Util.dipToPixel2(context, 3);

        trackPaint = new Paint();
        trackPaint.setColor(ColorUtil.withAlpha(context.getResources().getColor(R.color.color_common_text_primary), 0.1f));
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(ThemeManager.getInstance().getColor(R.color.theme_color_font));

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(ThemeManager.getInstance().getColor(R.color.theme_color_font));
        textPaint.setTextSize(Util.dipToPixel2(APP.getAppContext(), 13));
        textPaint.setTextAlign(Paint.Align.CENTER);
        useCenter = false;
        arcStartAngle = START_ANGLE;
        arcBounds = new RectF();
        interpolator = new DecelerateInterpolator(2);
    }

    private void refresh() {
        if (threadId != Process.myTid()) {
            postInvalidate();
        } else {
            invalidate();
        }
    }

    private void notifyProgress(float progress) {
        if (progressListener != null) {
            progressListener.onProgressChange(progress);
        }
    }

    public void drawProgress(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        float timeProgress = 1f;
        if (duration != 0) {
            if (startTime == NOT_STARTED) {
                startTime = now;
            }

            // A zero or negative elapsed time draws the start value, and anything at or past
            // duration keeps timeProgress at 1.
            if (now - startTime <= 0) {
                timeProgress = 0f;
            } else if (now - startTime < duration) {
                timeProgress = (float) (now - startTime) / duration;
            }
        }

        // With the default DecelerateInterpolator(2), a linear 0.5 becomes 1 - 0.5^4 = 0.9375, so
        // most of the movement happens early.
        timeProgress = interpolator.getInterpolation(timeProgress);
        // draw track arc
        canvas.drawArc(arcBounds, arcStartAngle, FULL_ANGLE, useCenter, trackPaint);
        // draw progress arc
        currentProgress = startProgress + (targetProgress - startProgress) * timeProgress;
        sweepAngle = currentProgress * FULL_ANGLE;
        canvas.drawArc(arcBounds, arcStartAngle, sweepAngle, useCenter, progressPaint);

        // draw text on center
        FontMetrics fm = textPaint.getFontMetrics();
        float fontHeight = fm.bottom - fm.top;
        // Centers the font box vertically, for example with height 100, top -20 and bottom 5 the
        // box is 25 tall, blank is 37.5 and the baseline is 57.5.
        float blank = ((float) getHeight() - fontHeight) / 2;
        float baseLine = getHeight() - blank - fm.bottom;
        textBuilder.delete(0, textBuilder.length());
        // The cast truncates, so 0.456 shows as 45%.
        textBuilder.append((int) (currentProgress * 100)).append("%");
        canvas.drawText(textBuilder.toString(), getWidth() / 2, baseLine, textPaint);
        notifyProgress(currentProgress);

        // Keeps requesting frames until the interpolated fraction reaches 1, which ends the
        // animation.
        if (timeProgress != 1) {
            invalidate();
        }
    }

    /** The progress drawn now (0..1). */
    public float getProgress() {
        return currentProgress;
    }

    public float getTargetProgress() {
        return targetProgress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawProgress(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        arcBounds.set(0, 0, getWidth(), getHeight());
        // Insetting by half the stroke keeps the whole stroke inside the view.
        arcBounds.inset(strokeWidth / 2f, strokeWidth / 2f);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setProgress(float progress) {
        setProgress(progress, true);
    }

    public void setProgressChangeListener(OnProgressChangeListener listener) {
        progressListener = listener;
    }

    public void setProgressColor(int color) {
        progressColor = color;
        progressPaint.setColor(progressColor);
    }

    public void setProgress(float progress, boolean animated) {
        targetProgress = progress;
        // A zero target resets the drawn value first, so the arc restarts from empty instead of
        // animating backward.
        if (targetProgress == 0) {
            currentProgress = 0f;
        }
        startProgress = currentProgress;
        startTime = NOT_STARTED;

        if (animated) {
            duration = computeDuration();
        } else {
            duration = 0;
        }
        refresh();
    }
}
