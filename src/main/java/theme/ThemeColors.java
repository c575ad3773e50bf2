package theme;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.vellelor.iReaderFree.R;

/**
 * Colours of the reader's gold progress views for a reading theme. Only day and night differ: a
 * theme name containing "night" is night; a null name follows the reader's night mode.
 */
public class ThemeColors {

    private static boolean isNight(String theme) {
        if (theme == null) {
            return ConfigMgr.getInstance().getReadConfig().isNightMode();
        }
        return theme.toLowerCase().contains("night");
    }

    public static int getProgressColor(String theme) {
        return APP.getResources().getColor(isNight(theme) ? R.color.gold_progress_color_night
                : R.color.gold_progress_color);
    }

    public static int getTrackColor(String theme) {
        return APP.getResources().getColor(isNight(theme) ? R.color.gold_progress_default_color_night
                : R.color.gold_progress_default_color);
    }

    public static int getTextColor(String theme) {
        return getProgressColor(theme);
    }

    public static int getLabelColor(String theme) {
        return getProgressColor(theme);
    }

    /** The ring's background picture. */
    public static int getRingDrawableRes(String theme) {
        return isNight(theme) ? R.drawable.ic_gold_bg_night : R.drawable.ic_gold_bg_day;
    }
}
