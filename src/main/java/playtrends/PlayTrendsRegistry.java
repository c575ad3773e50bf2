package playtrends;

import android.view.View;

import playtrend.PlayTrendsManager;

/** Same registry as PlayTrendsManager, under the name the online cover view uses. */
public class PlayTrendsRegistry {

    public static void register(View view) {
        PlayTrendsManager.attach(view);
    }

    public static void unregister(View view) {
        PlayTrendsManager.detach(view);
    }
}
