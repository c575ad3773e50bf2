package theme;

public class ThemeItem {
}
