package adconfig;

import org.json.JSONObject;

/**
 * Config of the app's own ads. One instance describes one local ad (id, position, splash settings,
 * click action); the shared instance from getInstance() also carries the chapters of a book that
 * are kept free of ads.
 */
public class AdConfig {

    private static volatile AdConfig instance = new AdConfig();

    private String id = "";
    private String posId = "";
    private final SplashInfo splashInfo = new SplashInfo();
    private final ClickInfo clickInfo = new ClickInfo();
    /** The first chapters (1-based) that never show ads. */
    private int noAdChapterCount;

    public static AdConfig getInstance() {
        return instance;
    }

    static void setInstance(AdConfig config) {
        instance = config == null ? new AdConfig() : config;
    }

    public String getId() {
        return id;
    }

    public String getPosId() {
        return posId;
    }

    public SplashInfo getSplashInfo() {
        return splashInfo;
    }

    public ClickInfo getClickInfo() {
        return clickInfo;
    }

    /**
     * Whether the 1-based chapter is kept free of ads.
     */
    public boolean getChapterConfig(int chapter) {
        return chapter > 0 && chapter <= noAdChapterCount;
    }

    /** Whether the 1-based chapter is free of ads (same rule as getChapterConfig). */
    public boolean isFreeChapter(int chapter) {
        return getChapterConfig(chapter);
    }

    /** Ad flag of single chapters as the order answer gave it, keyed "bookId_chapterId". */
    private final java.util.Map<String, Integer> chapterAds = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

    public void updateChapterAd(int showAd, int bookId, int chapterId) {
        chapterAds.put(bookId + "_" + chapterId, showAd);
    }

    /**
     * Reads {"id", "posId", "noAdChapters", "splash": {"duration", "material": {"type", "url"}},
     * "click": {"action": {"type", "url"}}}; missing parts keep their defaults.
     */
    public static AdConfig fromJson(JSONObject json) {
        AdConfig config = new AdConfig();
        if (json == null) {
            return config;
        }
        config.id = json.optString("id");
        config.posId = json.optString("posId");
        config.noAdChapterCount = json.optInt("noAdChapters");
        JSONObject splash = json.optJSONObject("splash");
        if (splash != null) {
            config.splashInfo.displaySetting.duration = splash.optInt("duration", DisplaySetting.DEFAULT_DURATION);
            config.splashInfo.material = AdMaterial.fromJson(splash.optJSONObject("material"));
        }
        JSONObject click = json.optJSONObject("click");
        if (click != null) {
            config.clickInfo.action = ClickAction.fromJson(click.optJSONObject("action"));
        }
        return config;
    }

    public static class SplashInfo {
        private final DisplaySetting displaySetting = new DisplaySetting();
        private AdMaterial material;

        public DisplaySetting getDisplaySetting() {
            return displaySetting;
        }

        public AdMaterial getMaterial() {
            return material;
        }
    }

    public static class DisplaySetting {
        static final int DEFAULT_DURATION = 3000;

        private int duration = DEFAULT_DURATION;

        /**
         * Display time in milliseconds; 0 means until the user leaves.
         */
        public int getDuration() {
            return duration;
        }
    }

    public static class ClickInfo {
        private ClickAction action;

        public ClickAction getAction() {
            return action;
        }
    }
}
