/*
 * Zooms the image by scaling the whole view, not its drawable matrix: a ScaleGestureDetector sees
 * every touch, multiplies the running scale by each pinch step and applies it to the view. Touches
 * with two or more fingers, or any touch while a pinch is in progress, are consumed here, so the
 * base ImageView reacts only to single-finger touches.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view the user zooms with two fingers (1x to 4x).
 */
public class PinchImageView extends ImageView {

    /** Hears the viewer open and close, and its share panel show and hide. */
    public interface onImageViewStateChangeListener {
        void onImageViewShow();

        void onImageViewDismiss();

        void onShareShow();

        void onShareHide();
    }

    private final ScaleGestureDetector mScaleDetector;
    private float mScale = 1f;

    public PinchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale is clamped to 1..4: at 3.5 a pinch factor of 1.5 gives 5.25, which is
                // held at 4, and zooming out never goes below the original size.
                mScale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), 4f));
                setScaleX(mScale);
                setScaleY(mScale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Consuming these events keeps clicks and long presses of the base view from firing in the
        // middle of a pinch.
        if (event.getPointerCount() > 1 || mScaleDetector.isInProgress()) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
