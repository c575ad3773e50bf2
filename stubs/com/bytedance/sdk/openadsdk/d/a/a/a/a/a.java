package com.bytedance.sdk.openadsdk.d.a.a.a.a;

import android.os.Bundle;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * Stand-in for the CSJ (pangle) SDK's play-again callback adapter, which is not available here:
 * hands the app's answer back through the bridge as slot 0.
 */
public class a implements TTRewardVideoAd.RewardAdPlayAgainController.Callback {
    private final Bridge bridge;

    public a(Bridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onConditionReturn(Bundle bundle) {
        if (bridge != null) {
            bridge.call(0, valuesets.ValueSetFactory.create().putObject(0, bundle).build(), Void.class);
        }
    }
}
