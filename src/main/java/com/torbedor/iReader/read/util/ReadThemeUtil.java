package com.torbedor.iReader.read.util;

import android.text.TextUtils;

/**
 * "#RRGGBB" colours for views drawn over the reading page, from a theme key: "night", a hex
 * colour ("ff1a1a1a", "#F0E6D2") or a background picture path (day paper colour).
 */
public class ReadThemeUtil {

    private static final String NIGHT_BG = "#1A1A1A";
    private static final String DAY_BG = "#F6F1E7";

    public static String getBgColor(String theme) {
        if (TextUtils.isEmpty(theme)) {
            return DAY_BG;
        }
        if (theme.contains("night")) {
            return NIGHT_BG;
        }
        String hex = theme.startsWith("#") ? theme.substring(1) : theme;
        if (!hex.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
            return DAY_BG;
        }
        // Alpha is dropped: callers add their own ("#00" prefix for the fade).
        return "#" + hex.substring(hex.length() - 6).toUpperCase();
    }

    /** The shadow that blends the page into the view is the page colour itself. */
    public static String getShadowColor(String theme) {
        return getBgColor(theme);
    }
}
