package theme;

/** A reading theme in the theme list, by name (e.g. theme_bg_yejian for night). */
public class ThemeItem {
    public String name;

    public ThemeItem() {
    }

    public ThemeItem(String name) {
        this.name = name;
    }
}
