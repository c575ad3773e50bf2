package com.torbedor.iReader.ui.extension.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.bookshelf.item.ShelfItemGroup;

/**
 * The book-opening animation over the shelf: the cover grows from the tapped book to the whole
 * screen (startAnim) and shrinks back to it when the reader closes (endAnim), then leaves the screen.
 */
public class OpenBookView extends View {

    private static final long DURATION = 300L;

    private Point firstPoint;
    private Bitmap cover;

    public OpenBookView(Context context) {
        this(context, null);
    }

    public OpenBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFirstPoint(Point point) {
        firstPoint = point;
    }

    public boolean isFirstPointSetted() {
        return firstPoint != null;
    }

    public void setCover(Bitmap bitmap) {
        cover = bitmap;
    }

    public void startAnim(Animator.AnimatorListener listener, float fromX, float fromY, float fromWidth, float toX, float toY,
            float scale) {
        setPivotX(firstPoint == null ? fromX : firstPoint.x);
        setPivotY(firstPoint == null ? fromY : firstPoint.y);
        run(0f, 1f, listener);
    }

    /** Grows the cover (width x height at x, y) over the view; path is the book being opened. */
    public void startAnim(Animator.AnimatorListener listener, Bitmap bitmap, float width, float height, float x, float y,
            String path) {
        if (bitmap != null) {
            setCover(bitmap);
        }
        setPivotX(firstPoint == null ? x : firstPoint.x);
        setPivotY(firstPoint == null ? y : firstPoint.y);
        run(0f, 1f, listener);
    }

    /** Shrinks back to the point set by setFirstPoint (cover width x height). */
    public void endAnim(Animator.AnimatorListener listener, Bitmap bitmap, float width, float height, String path) {
        if (bitmap != null) {
            setCover(bitmap);
        }
        run(1f, 0f, listener);
    }

    public void endAnim(Animator.AnimatorListener listener, ShelfItemGroup group) {
        run(1f, 0f, listener);
    }

    private void run(float from, float to, final Animator.AnimatorListener listener) {
        if (from == 0f) {
            setVisibility(VISIBLE);
        }
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> {
            float v = (float) a.getAnimatedValue();
            setScaleX(v);
            setScaleY(v);
            setAlpha(v);
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                firstPoint = null;
                if (to == 0f) {
                    setVisibility(GONE);
                }
            }
        });
        animator.start();
    }

    public void clearCache() {
        cover = null;
        firstPoint = null;
    }
}
