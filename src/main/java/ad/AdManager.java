package ad;

import android.app.Activity;

import androidx.collection.ArrayMap;

import adreport.AdReporter;

/** Ad events of the reading page: clicks on chapter/video ads and watched reward videos. */
public class AdManager {
    public static final int ACTION_CLICK = 1;
    public static final int ACTION_REWARDED = 4;

    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void report(Activity activity, int action, ArrayMap<String, String> params) {
        AdReporter.getInstance().report(activity, action, params);
    }

    /** Called when an ad was shown to the end (e.g. a reward video); reported like a click. */
    public void showAd(Activity activity, int action, ArrayMap<String, String> params) {
        AdReporter.getInstance().report(activity, action, params);
    }
}
