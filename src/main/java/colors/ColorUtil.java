package colors;

/** Colour arithmetic. */
public class ColorUtil {

    /** color with its alpha replaced by alpha (0..1). */
    public static int withAlpha(int color, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(alpha, 1f)) * 255);
        return (color & 0x00ffffff) | (a << 24);
    }
}
