package audio;

import android.view.View;

import playtrend.PlayTrendsManager;

/** The "now playing" badge of a page: register shows it while audio plays (see PlayTrendsManager). */
public class PlayTrendsHelper {

    public static void register(View view) {
        PlayTrendsManager.attach(view);
    }

    public static void unregister(View view) {
        PlayTrendsManager.detach(view);
    }
}
