/*
 * Draws five star paths at a set size and spacing. Each star is painted first in the off color and
 * then, clipped to its filled share, in the on color. The rating is held in half steps from 0 to
 * 5, because setRating rounds and clamps every value, including those from touch. Touch down, move
 * and up set the rating from the finger's x position, and only the final up reports it to
 * OnRatingListener.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars showing a rating from 0 to 5 in half stars; the user may set it by
 * touching the row, unless touch is turned off.
 */
public class RatingBar2 extends View {

    public interface OnRatingListener {
        void onRating(float rating);
    }

    public interface OnRatingChangeListener {
        void onRatingChange(float rating);
    }

    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = 0xFFFFB81C;
    private static final int COLOR_OFF = 0xFFE0E0E0;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private float mRating;
    private int mStarSize;
    private int mStarSpacing;
    private boolean mTouchEnabled = true;
    private OnRatingListener mListener;

    public RatingBar2(Context context) {
        this(context, null);
    }

    public RatingBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Default star size is 16dp and spacing 4dp, converted to pixels by screen density.
        mStarSize = (int) (16 * density);
        mStarSpacing = (int) (4 * density);
    }

    public void setRating(float rating) {
        // Rounds to the nearest half, then clamps: 3.3 becomes 6.6, then 7, then 3.5; 7 becomes 5;
        // -1 becomes 0.
        mRating = Math.max(0, Math.min(STAR_COUNT, Math.round(rating * 2) / 2f));
        invalidate();
    }

    public float getRating() {
        return mRating;
    }

    public void setStarSize(int size) {
        mStarSize = size;
        requestLayout();
    }

    public void setStarSpacing(int spacing) {
        mStarSpacing = spacing;
        requestLayout();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setOnRatingListener(OnRatingListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width fits five stars and four gaps, and resolveSize then applies the parent's limits.
        int w = getPaddingLeft() + getPaddingRight() + STAR_COUNT * mStarSize + (STAR_COUNT - 1) * mStarSpacing;
        int h = getPaddingTop() + getPaddingBottom() + mStarSize;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The star path is rebuilt on each draw so it follows a changed star size.
        buildStar(mStarSize);
        float top = getPaddingTop();
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (mStarSize + mStarSpacing);
            int save = canvas.save();
            canvas.translate(left, top);
            mPaint.setColor(COLOR_OFF);
            canvas.drawPath(mStar, mPaint);
            // The lit share of star i: a rating of 2.5 gives 1 for stars 0 and 1, 0.5 for star 2,
            // and 0 for the rest.
            float fill = Math.max(0, Math.min(1, mRating - i));
            if (fill > 0) {
                // Clips to the left part before painting the on color, so a half star is lit on
                // its left half.
                canvas.clipRect(0, 0, mStarSize * fill, mStarSize);
                mPaint.setColor(COLOR_ON);
                canvas.drawPath(mStar, mPaint);
            }
            canvas.restoreToCount(save);
        }
    }

    private void buildStar(float size) {
        mStar.reset();
        float c = size / 2f;
        float outer = size / 2f;
        // Inner points sit at 40% of the outer radius. The ten points alternate outer and inner,
        // 36 degrees apart, starting at the top (-90 degrees).
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = c + (float) (r * Math.cos(angle));
            float y = c + (float) (r * Math.sin(angle));
            if (i == 0) {
                mStar.moveTo(x, y);
            } else {
                mStar.lineTo(x, y);
            }
        }
        mStar.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) {
            // Returning false lets the touch pass on when rating by touch is off.
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float x = event.getX() - getPaddingLeft();
            // Each star plus its gap counts as one step, measured in halves and rounded up.
            // Example with 16px stars and 4px gaps: x = 25 gives 25/20*2 = 2.5, ceil 3, rating
            // 1.5.
            float rating = (float) Math.ceil(x / (mStarSize + mStarSpacing) * 2) / 2f;
            setRating(rating);
            // Down and move only update the display; the listener hears only the value on release.
            if (action == MotionEvent.ACTION_UP && mListener != null) {
                mListener.onRating(mRating);
            }
        }
        // Claiming the whole gesture keeps the move and up events coming to this view.
        return true;
    }
}
