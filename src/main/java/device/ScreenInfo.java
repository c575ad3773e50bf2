package device;

import ma.NotchScreenHelper;

/** Facts about the screen the reader lays out for. */
public class ScreenInfo {
    /** Whether the screen has a cutout (notch); read once, when the reader first asks. */
    public static boolean hasCutout = NotchScreenHelper.isNotchScreen();
}
