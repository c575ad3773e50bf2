package theme;

/** The reader's own background and font colour, kept over theme changes. */
public class UserStoreConfig {
    public boolean useBgImage;
    public String bgImagePath;
    public String bgImageName;
    public int bgColor;
    public int fontColor;
}
