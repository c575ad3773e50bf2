package com.torbedor.iReader.theme.listener;

/**
 * A view or page that repaints itself when the app's theme (day/night, skin) changes.
 */
public interface OnThemeChangedListener {
    void onThemeChanged(boolean isDarkTheme);
}
