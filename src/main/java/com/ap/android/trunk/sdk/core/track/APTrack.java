package com.ap.android.trunk.sdk.core.track;

import android.content.Context;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.Map;

/**
 * Event tracking of the AP SDK. There is no collection service here, so events go to the SDK
 * log only.
 */
public class APTrack {
    public static final String TAG = "APTrack";

    public static void track(Context context, String event, int tick, Map<String, Object> params, long timeStamp) {
        LogUtils.v(TAG, "track " + event + " tick=" + tick + " params=" + params + " at " + timeStamp);
    }
}
