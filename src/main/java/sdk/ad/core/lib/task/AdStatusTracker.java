package sdk.ad.core.lib.task;

import android.content.Context;

import sdk.ad.core.lib.helper.log.LogUtils;

import java.util.Map;

/**
 * Task-ad status events (page shown, download started...). There is no collection service here,
 * so they go to the library's log.
 */
public class AdStatusTracker {

    public static void track(Context context, String event, Map<String, String> params) {
        LogUtils.log("track " + event + (params == null ? "" : " " + params));
    }
}
