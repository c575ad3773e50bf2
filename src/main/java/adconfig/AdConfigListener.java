package adconfig;

/**
 * Told when the ad config is (re)loaded.
 */
public interface AdConfigListener {

    void onAdConfigChanged(AdConfig config);
}
