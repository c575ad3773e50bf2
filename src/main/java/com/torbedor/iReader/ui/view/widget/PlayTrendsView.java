/*
 * Draws three bars in a fixed 20dp square plus padding. startAnim sets mAnimating and posts
 * mFrame, which redraws and reposts itself every 60ms until the flag clears; endAnim clears it,
 * drops queued frames and redraws the still pose. Detaching stops the loop without touching the
 * flag, so attaching again resumes it.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Entry to the audio player in title bars: three bars that move like a level meter while audio
 * plays, and stand still otherwise.
 */
public class PlayTrendsView extends View {

    /** Told when the entry is shown and when it is clicked. */
    public interface AudioShowListener {
        void onShow();

        void onClick();
    }

    private static final int BAR_COUNT = 3;
    private static final long FRAME_DELAY = 60;
    private static final int DEFAULT_SIZE_DP = 20;
    private static final int DEFAULT_PADDING_DP = 12;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mAnimating;
    private long mAnimStart;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            // Checked each frame so the loop ends itself once the flag is cleared.
            if (mAnimating) {
                invalidate();
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public PlayTrendsView(Context context) {
        this(context, null);
    }

    public PlayTrendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF9171D6);
    }

    /** The padding the entry has in a title bar. */
    public void setDefaultPadding() {
        int p = dp(DEFAULT_PADDING_DP);
        setPadding(p, p, p, p);
    }

    public void startAnim() {
        if (mAnimating) {
            return;
        }
        mAnimating = true;
        mAnimStart = System.currentTimeMillis();
        // Clearing first keeps a second frame chain from starting.
        removeCallbacks(mFrame);
        post(mFrame);
    }

    public void endAnim() {
        mAnimating = false;
        removeCallbacks(mFrame);
        invalidate();
    }

    private int dp(int value) {
        // Adding 0.5 rounds to the nearest pixel: 20dp at density 2.625 is 52.5 + 0.5, so 53.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = dp(DEFAULT_SIZE_DP) + getPaddingLeft() + getPaddingRight();
        int h = dp(DEFAULT_SIZE_DP) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Splits the width into five equal slots, bar, gap, bar, gap, bar: 60px gives 12px each,
        // bars starting at 0, 24 and 48.
        float gap = w / (BAR_COUNT * 2 - 1);
        long t = System.currentTimeMillis() - mAnimStart;
        for (int i = 0; i < BAR_COUNT; i++) {
            float level;
            // The sine's period is 2π × 150, about 942ms, and the bars are 2.1 radians apart.
            if (mAnimating) {
                // each bar swings between 20% and 100% with its own phase
                level = 0.6f + 0.4f * (float) Math.sin(t / 150.0 + i * 2.1);
            } else {
                // Still pose: the middle bar full height, the outer two at 60%.
                level = i == 1 ? 1f : 0.6f;
            }
            float x = left + i * gap * 2;
            // Bars rise from the bottom edge by level times the height.
            canvas.drawRect(x, top + h * (1 - level), x + gap, top + h, mPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mFrame);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnimating) {
            post(mFrame);
        }
    }
}
