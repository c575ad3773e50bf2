package com.torbedor.iReader.widget;

import com.torbedor.widge.widget.WelfareWidget.WelfareAppWidget;

/**
 * Brings the desktop widgets up to date when the app starts.
 */
public class WidgetInitializer {

    private WidgetInitializer() {
    }

    public static void init() {
        WelfareAppWidget.autoUpdate();
    }
}
