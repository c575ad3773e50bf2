package style;

/**
 * An entry of the reader's style lists (a background theme, a spacing style or a layout).
 * name is the key the config is switched to; for a theme, themeKey is the theme's key.
 */
public class StyleItem extends ReadStyleSummary {

    public String name;
    public String themeKey;
    /** Whether the entry is for members only. */
    public boolean isVip;

    public StyleItem() {
    }

    public StyleItem(String name) {
        super(name);
        this.name = name;
        this.themeKey = name;
    }
}
