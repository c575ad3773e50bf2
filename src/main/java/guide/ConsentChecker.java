package guide;

import com.torbedor.iReader.guide.GuideManager;

/**
 * Whether a one-time guide may be shown, for the reader and plugin pages. The shown state is
 * the one {@link GuideManager} keeps, so each guide is shown once across the app.
 */
public class ConsentChecker {

    private ConsentChecker() {
    }

    /** Whether the guide has not been shown yet; guideId is the guide's number. */
    public static boolean needShowGuide(String key, int guideId) {
        return GuideManager.needShowGuide(key);
    }

    public static boolean shouldShowGuide(String key) {
        return GuideManager.needShowGuide(key);
    }

    /** Whether the guide may show now: not shown before and no other guide on screen. */
    public static boolean shouldShow(String key) {
        return GuideManager.shouldShow(key);
    }

    public static boolean shouldShow(String key, int guideId) {
        return GuideManager.shouldShow(key, guideId);
    }

    public static boolean check(String key, int guideId) {
        return GuideManager.shouldShow(key, guideId);
    }
}
