/*
 * Shows the same reward page as the base class, but in sensor landscape and with its own static
 * instance and pending-listener slots. Its overrides route onInstanceChanged and
 * takePendingListener to these fields. A listener must therefore be bound through this class's
 * bindInteractionListener, and the base class's getInstance never returns a landscape page.
 */
package com.evrovan.feedads.api.activity;

import android.content.pm.ActivityInfo;

import com.evrovan.feedads.api.opensdk.SGRewardVideoAd;

/**
 * The reward video page in landscape (style reward_screen_type 1).
 */
public class RewardVideoLandscapeActivity extends RewardVideoAdActivity {
    private static RewardVideoLandscapeActivity instance;
    private static SGRewardVideoAd.AdInteractionListener pendingListener;

    public static RewardVideoLandscapeActivity getInstance() {
        return instance;
    }

    public static void bindInteractionListener(SGRewardVideoAd.AdInteractionListener listener) {
        pendingListener = listener;
    }

    @Override
    protected int orientation() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    @Override
    protected void onInstanceChanged(boolean created) {
        instance = created ? this : (instance == this ? null : instance);
    }

    @Override
    protected SGRewardVideoAd.AdInteractionListener takePendingListener() {
        SGRewardVideoAd.AdInteractionListener l = pendingListener;
        pendingListener = null;
        return l;
    }
}
