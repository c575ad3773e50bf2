package n8;

import android.text.TextUtils;

/**
 * How a theme key is drawn: a plain colour, or an image. Keys are "theme_bg_..." names of the
 * built-in themes, "#RRGGBB"/"AARRGGBB" colours, or paths of background images.
 */
public class ThemeStyle {

    private static final String[][] BUILT_IN = {
            {"theme_bg_default", "FFF5F1E8"},
            {"theme_bg_white", "FFFFFFFF"},
            {"theme_bg_green", "FFCCE8CF"},
            {"theme_bg_pink", "FFF6E1E1"},
            {"theme_bg_blue", "FFDCE7F1"},
            {"theme_bg_yellow", "FFF5E6C8"},
            {"theme_bg_yejian", "FF1A1A1A"},
    };

    public int color;
    public boolean isImage;
    public String imagePath;

    public static ThemeStyle fromKey(String key) {
        ThemeStyle style = new ThemeStyle();
        style.color = 0xFFF5F1E8;
        if (TextUtils.isEmpty(key)) {
            return style;
        }
        for (String[] theme : BUILT_IN) {
            if (key.startsWith(theme[0])) {
                style.color = (int) Long.parseLong(theme[1], 16);
                return style;
            }
        }
        String hex = key.startsWith("#") ? key.substring(1) : key;
        if (hex.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
            long value = Long.parseLong(hex, 16);
            style.color = (int) (hex.length() == 6 ? value | 0xFF000000L : value);
            return style;
        }
        // anything else names a background image
        style.isImage = true;
        style.imagePath = key;
        return style;
    }
}
