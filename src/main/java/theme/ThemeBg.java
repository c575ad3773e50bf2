package theme;

public class ThemeBg {
}
