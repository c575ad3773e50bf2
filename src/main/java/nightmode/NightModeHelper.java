package nightmode;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * Night mode values the title bars need: whether the status bar area gets a cover and its colour.
 */
public final class NightModeHelper {

    private static final int COVER_DAY = 0x1A000000;
    private static final int COVER_NIGHT = 0x66000000;

    private NightModeHelper() {
    }

    public static boolean isNight() {
        try {
            return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        } catch (Exception e) {
            return false;
        }
    }

    /** The immersive status bar gets a dark cover at night. */
    public static boolean needStatusCover() {
        return isNight();
    }

    public static int getStatusCoverColor() {
        return isNight() ? COVER_NIGHT : COVER_DAY;
    }
}
