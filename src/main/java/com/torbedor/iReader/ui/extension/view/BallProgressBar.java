/*
 * Draws three balls side by side, each scaled by a sine of a shared phase. startBallAnimation runs
 * a repeating 900 ms linear animator that moves the phase from 0 to 1 and redraws. The animator
 * stops when stopBallAnimation is called or when the view leaves the window.
 */
package com.torbedor.iReader.ui.extension.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** Loading mark: three balls that grow and shrink one after another. */
public class BallProgressBar extends View {

    private static final int BALLS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * Current point of the cycle, from 0 to 1, set by the animator.
     */
    private float phase;

    public BallProgressBar(Context context) {
        this(context, null);
    }

    public BallProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffe8544d);
    }

    public void setBallColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void startBallAnimation() {
        // Calling this again while the animation runs does not restart it.
        if (animator != null && animator.isRunning()) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopBallAnimation() {
        if (animator != null) {
            animator.cancel();
            // Cleared so the next start builds a fresh animator.
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless redraws once the view is off screen.
        stopBallAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getWidth() / (float) BALLS;
        // The largest radius is 80% of half the smaller of slot width and view height.
        float maxRadius = Math.min(slot, getHeight()) / 2f * 0.8f;
        for (int i = 0; i < BALLS; i++) {
            // Each ball is a third of a cycle behind the one before, so the balls peak in turn.
            float t = (phase + i / (float) BALLS) % 1f;
            // The scale goes from 0.4 to 1. At t = 0 it is 0.4, and at t = 0.5 it is 1, since
            // sin(π/2) = 1.
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * t));
            canvas.drawCircle(slot * i + slot / 2, getHeight() / 2f, maxRadius * scale, paint);
        }
    }
}
