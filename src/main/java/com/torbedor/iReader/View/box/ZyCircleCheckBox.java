/*
 * Replaces the check box button with a state list of two 20dp ovals built in code: a solid red one
 * for the checked state and a transparent one with a 1dp grey stroke for every other state.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.torbedor.iReader.tools.Util;

/**
 * A round check box: a grey ring when unchecked, a filled red circle when checked.
 */
public class ZyCircleCheckBox extends CheckBox {

    private static final int SIZE_DP = 20;
    private static final int COLOR_CHECKED = 0xFFE8554D;
    private static final int COLOR_RING = 0xFFCCCCCC;

    public ZyCircleCheckBox(Context context) {
        this(context, null);
    }

    public ZyCircleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = Util.dipToPixel2(SIZE_DP);
        GradientDrawable checked = new GradientDrawable();
        checked.setShape(GradientDrawable.OVAL);
        checked.setColor(COLOR_CHECKED);
        checked.setSize(size, size);
        GradientDrawable unchecked = new GradientDrawable();
        unchecked.setShape(GradientDrawable.OVAL);
        unchecked.setColor(Color.TRANSPARENT);
        unchecked.setStroke(Util.dipToPixel2(1), COLOR_RING);
        unchecked.setSize(size, size);
        StateListDrawable button = new StateListDrawable();
        // StateListDrawable takes the first entry whose state set matches, and the empty set
        // matches any state, so the checked entry must be added first or it would never show.
        button.addState(new int[]{android.R.attr.state_checked}, checked);
        button.addState(new int[]{}, unchecked);
        setButtonDrawable(button);
    }
}
