package com.torbedor.iReader.sign;

import android.content.Context;
import android.util.AttributeSet;

/** The shelf's title bar with the sign-in entry. */
public class SignTitleBar extends BaseShelfTitleBar {

    public SignTitleBar(Context context) {
        super(context);
    }

    public SignTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
