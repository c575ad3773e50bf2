/*
 * Adapts the live host's logEvent callback onto a Bridge: each event packs its four arguments into
 * a value set at keys 0 to 3 and is sent as call type 1 with no result class.
 */
package com.bytedance.sdk.openadsdk.live.a;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.android.live.base.api.ILiveHostActionParam;

import java.util.Map;

public class b implements ILiveHostActionParam {

    private Bridge a;

    public b(Bridge bridge) {
        this.a = bridge;
    }

    @Override
    public void logEvent(boolean isAppLog, String group, String key, Map<String, String> params) {
        // With a null bridge the event is dropped without error.
        if (a != null) {
            a.call(1, valuesets.ValueSetFactory.create()
                            .putBoolean(0, isAppLog)
                            .putString(1, group)
                            .putString(2, key)
                            .putObject(3, params)
                            .build()
                    , null);
        }
    }
}
