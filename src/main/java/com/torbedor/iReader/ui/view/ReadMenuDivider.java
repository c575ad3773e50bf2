/*
 * Paints the reading menu's divider with the title bar divider colour that ReadMenuAdapter
 * supplies, once when the view is built and again whenever refreshResource is called.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.ui.window.ReadMenuAdapter;

/**
 * Divider line of the reading menu, coloured for day or night.
 */
public class ReadMenuDivider extends View {

    public ReadMenuDivider(Context context) {
        super(context);
        refreshResource();
    }

    public ReadMenuDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshResource();
    }

    /**
     * Reads the colour again on each call, so calling it after the menu's colours change repaints
     * the line.
     */
    public void refreshResource() {
        setBackgroundColor(ReadMenuAdapter.getTitleBarDividerColor());
    }
}
