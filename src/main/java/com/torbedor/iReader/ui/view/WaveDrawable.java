/*
 * Draws a one-colour header background whose lower edge is two sine waves, a lighter one behind
 * and an opaque one in front. An animator sweeps a shared phase from 0 to 2π. Each update stores
 * the phase and asks for a redraw, and draw() then traces both waves from that phase. startWave
 * and stopWave start and stop the motion; before startWave, the waves are drawn still at phase 0.
 */
package com.torbedor.iReader.ui.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A header background in one colour whose lower edge is two moving waves (the back one lighter).
 * The waves move once startWave() is called.
 */
public class WaveDrawable extends Drawable {

    /**
     * One full sweep of the phase takes 3 s, so each wave moves by one whole width every 3 s.
     */
    private static final long PERIOD_MS = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int color;
    private float phase;
    private ValueAnimator animator;

    public WaveDrawable(int color) {
        this.color = color;
        paint.setStyle(Paint.Style.FILL);
    }

    public void startWave() {
        // A second call while running is ignored, so there is never a second animator driving the
        // phase.
        if (animator != null && animator.isRunning()) return;
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(PERIOD_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    public void stopWave() {
        // Cancelling leaves the phase where it stopped, so the waves freeze in place instead of
        // jumping back.
        if (animator != null) animator.cancel();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // For a 500 px high header, the amplitude is 30 px and the back wave's centre line sits 60
        // px above the bottom, so its troughs stay inside the bounds.
        float amplitude = b.height() * 0.06f;
        float base = b.bottom - amplitude * 2;
        paint.setColor(color);
        paint.setAlpha(0x66);
        // The back wave is drawn at about 40% opacity and a quarter period ahead, so its crests
        // fall between those of the front wave.
        drawWave(canvas, b, base, amplitude, phase + (float) Math.PI / 2);
        paint.setAlpha(0xff);
        // The front wave sits half an amplitude lower; with the numbers above it swings between 75
        // px and 15 px above the bottom.
        drawWave(canvas, b, base + amplitude / 2, amplitude, phase);
    }

    private void drawWave(Canvas canvas, Rect b, float base, float amplitude, float offset) {
        path.reset();
        // The path runs down the left edge, along the wave and up the right edge, so the filled
        // area is everything above the wave.
        path.moveTo(b.left, b.top);
        path.lineTo(b.left, base);
        // The width is clamped to at least 1 so the sine argument never divides by zero on empty
        // bounds.
        float width = Math.max(b.width(), 1);
        // Sampling every 8 px keeps the path short; the sine argument completes exactly one period
        // across the width.
        for (int x = 0; x <= b.width(); x += 8) {
            path.lineTo(b.left + x, base + amplitude * (float) Math.sin(2 * Math.PI * x / width + offset));
        }
        path.lineTo(b.right, b.top);
        path.close();
        canvas.drawPath(path, paint);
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
        // Translucent because the back wave is partly transparent and nothing is painted below the
        // waves.
        return PixelFormat.TRANSLUCENT;
    }
}
