/*
 * Moves a target view vertically by setting its translationY instead of filling in the
 * Transformation. The constructors store start and end values with their types, initialize
 * resolves them into pixel offsets fromY and toY against the view and parent heights, and
 * applyTransformation interpolates between those offsets each frame. Until initialize runs, both
 * offsets stay 0.
 */
package app.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class VerticalSlideAnimation extends Animation {
    public int   fromValueType = ABSOLUTE;
    public float fromValue     = 0.0f;
    public int   toValueType   = ABSOLUTE;
    public float toValue       = 0.0f;

    public float  fromY;
    public float  toY;
    public View   targetView;

    /**
     * The types are Animation's ABSOLUTE, RELATIVE_TO_SELF or RELATIVE_TO_PARENT; a relative value
     * is a fraction of the matching height.
     */
    public VerticalSlideAnimation(View view, int fromYType, float fromYValue,
                                  int toYType, float toYValue) {
        this.targetView = view;
        this.fromValue = fromYValue;
        this.toValue = toYValue;
        this.fromValueType = fromYType;
        this.toValueType = toYType;

    }
    /**
     * Both values are pixel offsets (ABSOLUTE).
     */
    public VerticalSlideAnimation(View view,
                                  float fromYValue, float toYValue) {
        this.targetView = view;
        this.fromValue = fromYValue;
        this.toValue = toYValue;
        this.fromValueType = ABSOLUTE;
        this.toValueType = ABSOLUTE;

    }
    @Override
    public void applyTransformation(float interpolatedTime,
                                    Transformation t) {
        float moveY = fromY;

        // When start and end match, the view stays at fromY for the whole animation.
        if (fromY != toY) {
            moveY = fromY + (toY - fromY) * interpolatedTime;
        }
        if (null != targetView) {
            // t is left untouched, so the movement comes only from translationY and stays on the
            // view after the animation ends.
            targetView.setTranslationY(moveY);
        }
    }
    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Example: RELATIVE_TO_SELF with value 0.5 on a 200-pixel-tall view gives fromY 100.
        fromY = resolveSize(fromValueType, fromValue, height,
                parentHeight);

        toY = resolveSize(toValueType, toValue, height, parentHeight);
    }

}
