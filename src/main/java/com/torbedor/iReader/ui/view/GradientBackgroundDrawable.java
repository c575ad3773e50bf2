package com.torbedor.iReader.ui.view;

import android.graphics.drawable.GradientDrawable;

/**
 * Window background of gradient themes: a top-to-bottom gradient through three colors.
 */
public class GradientBackgroundDrawable extends GradientDrawable {

    public GradientBackgroundDrawable(int startColor, int centerColor, int endColor) {
        super(Orientation.TOP_BOTTOM, new int[]{startColor, centerColor, endColor});
        setGradientType(LINEAR_GRADIENT);
    }
}
