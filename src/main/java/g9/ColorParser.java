package g9;

import android.text.TextUtils;

/**
 * Colours of theme keys: "night" for the night theme, else a hex colour ("#RRGGBB", "AARRGGBB").
 */
public class ColorParser {

    public static final int NIGHT = 0xFF1A1A1A;

    /** The colour for key; 0 when it is not a colour. */
    public static int parse(String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        if ("night".equals(key)) {
            return NIGHT;
        }
        String hex = key.startsWith("#") ? key.substring(1) : key;
        try {
            long value = Long.parseLong(hex, 16);
            return (int) (hex.length() <= 6 ? value | 0xFF000000L : value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
