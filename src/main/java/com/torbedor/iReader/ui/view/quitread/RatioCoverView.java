/*
 * A cover view that keeps its width-to-height ratio by deriving a wrapped or match-constraint
 * dimension from the other one while it is measured.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.torbedor.iReader.ui.view.MultiShapeView;

public class RatioCoverView extends MultiShapeView {

    public float aspectRatio = 1f;

    public RatioCoverView(Context context) {
        this(context, null);
    }

    public RatioCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // A ratio that is zero, negative or NaN, or a view that has no layout params yet, falls
        // back to normal measuring.
        if (!(aspectRatio > 0) || lp == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Height is checked first, so if both sides wrap, the height is derived from the width.
        if (isWrapContent(lp.height)) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 300 px, no padding and a ratio of 0.75 give a height of 300 / 0.75 =
            // 400 px; resolveSize then limits it to what the parent's height spec allows.
            int height = (int) ((width - getPaddingLeft() - getPaddingRight()) / aspectRatio + getPaddingTop() + getPaddingBottom());
            height = resolveSize(height, heightMeasureSpec);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else if (isWrapContent(lp.width)) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // The inverse case: a height of 200 px with a ratio of 0.75 gives a width of 150 px,
            // and the cast drops any fraction.
            int width = (int) ((height - getPaddingTop() - getPaddingBottom()) * aspectRatio + getPaddingLeft() + getPaddingRight());
            width = resolveSize(width, widthMeasureSpec);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float ratio) {
        // Skips the layout pass when the ratio does not change.
        if (ratio == aspectRatio) {
            return;
        }

        aspectRatio = ratio;
        requestLayout();
    }

    // 0 is ConstraintLayout's match-constraint size, measured like wrap_content here
    public static boolean isWrapContent(int size) {
        return size == 0 || size == ViewGroup.LayoutParams.WRAP_CONTENT;
    }

}
