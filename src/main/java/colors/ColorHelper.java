package colors;

import android.graphics.Color;

/** Colour shades derived from one colour. */
public class ColorHelper {

    /** The colour with its alpha multiplied by factor (0..1). */
    public static int adjustColor(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(Math.max(0, Math.min(255, alpha)), Color.red(color), Color.green(color), Color.blue(color));
    }
}
