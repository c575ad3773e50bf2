package theme;

/** Colour of a reading theme key ("night", a hex colour or a background picture path). */
public class ColorParser {

    /** The key's colour; a picture path or an unknown key gives the day page colour. */
    public static int parseColor(String key) {
        int color = g9.ColorParser.parse(key);
        return color == 0 ? 0xFFF6F1E7 : color;
    }
}
