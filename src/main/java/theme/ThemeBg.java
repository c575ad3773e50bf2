package theme;

/** A background picked in the background window: a colour, or a picture file. */
public class ThemeBg {
    public int bgColor;
    public String bgImagePath;
    public String bgImageName;
}
