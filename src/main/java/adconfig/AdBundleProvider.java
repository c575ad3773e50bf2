package adconfig;

/**
 * Reading progress that the reader hands to ad requests.
 */
public interface AdBundleProvider {

    /**
     * Pages read in this session.
     */
    int getPageCount();
}
