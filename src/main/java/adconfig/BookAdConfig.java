package adconfig;

/**
 * The ad config as seen by one open book: it follows the shared config through AdConfigManager.
 */
public class BookAdConfig implements AdConfigListener {

    private AdConfig config = AdConfig.getInstance();

    @Override
    public void onAdConfigChanged(AdConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    /**
     * Whether the 1-based chapter is kept free of ads.
     */
    public boolean isNoAdChapter(int chapter) {
        return config.getChapterConfig(chapter);
    }
}
