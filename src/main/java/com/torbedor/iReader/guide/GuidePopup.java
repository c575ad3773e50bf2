package com.torbedor.iReader.guide;

import android.view.View;
import android.widget.PopupWindow;

/** A guide bubble shown as a popup around an anchor view. */
public class GuidePopup extends PopupWindow {

    public GuidePopup(View contentView) {
        super(contentView);
    }
}
