/*
 * Adds no behaviour: it inherits the corner clipping and night shade of NightShadowLinearLayout
 * and only passes both constructors through.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;

/** A NightShadowLinearLayout used for round-cornered dialog content. */
public class NightShadowRoundLinearLayout extends NightShadowLinearLayout {

    public NightShadowRoundLinearLayout(Context context) {
        super(context);
    }

    public NightShadowRoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
