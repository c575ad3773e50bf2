package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A window that shows one body view, placed by gravity (top, center or bottom of the screen).
 */
public class WindowGravity extends WindowBase {

    private View mBodyView;
    private int mBodyGravity = Gravity.BOTTOM;

    public WindowGravity(Context context) {
        super(context);
    }

    public void setBodyView(View view) {
        mBodyView = view;
    }

    public void setBodyGravity(int gravity) {
        mBodyGravity = gravity;
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        if (mBodyView == null) {
            return;
        }
        if (mBodyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mBodyView.getParent()).removeView(mBodyView);
        }
        addButtom(mBodyView);
        // the bar holding the body sits in the window's vertical layout; its gravity places it
        if (mButtomLayout.getParent() instanceof LinearLayout) {
            ((LinearLayout) mButtomLayout.getParent()).setGravity(mBodyGravity);
        }
    }
}
