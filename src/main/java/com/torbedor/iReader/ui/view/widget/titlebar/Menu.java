package com.torbedor.iReader.ui.view.widget.titlebar;

import android.view.View;

/**
 * Base of the title bar menus built with a builder (TextMenu, ImageMenu).
 */
public abstract class Menu<V extends View> {

    public interface OnMenuItemListener {
        void onMenuItemClick(View view);
    }

    protected OnMenuItemListener mListener;

    public OnMenuItemListener getMenuItemListener() {
        return mListener;
    }

    /** The view put into the title bar. */
    public abstract V getView(android.content.Context context);
}
