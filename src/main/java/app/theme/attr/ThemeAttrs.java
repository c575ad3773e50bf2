package app.theme.attr;

/**
 * Theme XML namespace and the attribute names read from it.
 */
public class ThemeAttrs {

    /** XML namespace for theme attributes. */
    public static final String themeNamespace = "http://schemas.android.com/android/theme";

    /** themeMode attribute name. */
    public static final String themeModeAttr = "themeMode";
    /** enableDyncDimen attribute name. */
    public static final String enableDyncDimenAttr = "enableDyncDimen";
    /** dyncVisible attribute name. */
    public static final String dyncVisibleAttr = "dyncVisible";
    /** dyncBackground attribute name. */
    public static final String dyncBackgroundAttr = "dyncBackground";
}
