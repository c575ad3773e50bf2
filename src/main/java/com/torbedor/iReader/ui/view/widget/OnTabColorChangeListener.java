package com.torbedor.iReader.ui.view.widget;

/** A linked page asks for other tab colours. */
public interface OnTabColorChangeListener {
    void onTabColorChange(int unselectedTabColor, int selectedTabColor);
}
