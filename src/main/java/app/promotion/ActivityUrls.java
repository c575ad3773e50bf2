package app.promotion;

import com.torbedor.iReader.app.URL;

/**
 * Pages of the app's promotions ("活动").
 */
public final class ActivityUrls {

    /** The promotions list; callers append "&type=N". */
    public static final String actBaseUrl = URL.URL_BASE + "/h5/activity?from=app";

    private ActivityUrls() {
    }
}
