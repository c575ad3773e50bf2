package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

/** A settings row with an arrow on the right, opening another page. */
public class PreferenceRightIcon extends PreferenceItem {

    public PreferenceRightIcon(Context context) {
        super(context);
    }

    public PreferenceRightIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
