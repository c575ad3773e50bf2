package com.zaltelio.internal;

import android.content.res.Resources;

import com.zaltelio.utils.BaseUtils;

/**
 * dp to px with the display density of the app.
 */
public class DensityUtils {

    public static int dp2px(float dp) {
        float density = BaseUtils.getContext() != null
                ? BaseUtils.getContext().getResources().getDisplayMetrics().density
                : Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
