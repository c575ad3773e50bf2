package n8;

/**
 * A reading theme (page background) offered in the reading menu.
 */
public class ThemeItem {

    /** Key stored in the settings; "theme_bg_yejian..." keys are night themes. */
    public String key;
    public String name;
    /** Remote preview image, may be empty. */
    public String imageUrl;

    public ThemeItem(String key, String name, String imageUrl) {
        this.key = key;
        this.name = name;
        this.imageUrl = imageUrl;
    }
}
