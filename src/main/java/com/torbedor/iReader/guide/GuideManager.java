package com.torbedor.iReader.guide;

import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * Remembers which one-time guides the user has already seen. Each guide is named by a key and
 * is shown at most once; only one guide shows at a time.
 */
public class GuideManager {

    private static final String KEY_PREFIX = "guide_shown_";
    /** Set once the first guide has been shown: the user is past the first launch. */
    private static final String KEY_ANY_SHOWN = "guide_any_shown";

    private static volatile String sShowingKey;

    private GuideManager() {
    }

    /** Whether the user has seen any guide before. */
    public static boolean isGuideShown() {
        return SPHelperTemp.getInstance().getBoolean(KEY_ANY_SHOWN, false);
    }

    /** Whether the guide has not been shown yet. */
    public static boolean needShowGuide(String key) {
        return !SPHelperTemp.getInstance().getBoolean(KEY_PREFIX + key, false);
    }

    /** Whether the guide may show now: not shown before and no other guide on screen. */
    public static boolean shouldShow(String key) {
        return sShowingKey == null && needShowGuide(key);
    }

    /** As {@link #shouldShow(String)}; guideId is the guide's number, kept for the caller's reference. */
    public static boolean shouldShow(String key, int guideId) {
        return shouldShow(key);
    }

    /** Whether the guide is still to be offered, so the caller keeps watching for its moment. */
    public static boolean isGuideEnabled(String key) {
        return needShowGuide(key);
    }

    public static void markShown(String key) {
        SPHelperTemp.getInstance().setBoolean(KEY_PREFIX + key, true);
        SPHelperTemp.getInstance().setBoolean(KEY_ANY_SHOWN, true);
    }

    static void setShowing(String key) {
        sShowingKey = key;
    }

    public static boolean isAnyShowing() {
        return sShowingKey != null;
    }
}
