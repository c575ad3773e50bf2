/*
 * Handles the reply from the gold-coin ad wall that UnlockActionHandler.onGoldAdUnlock starts. An
 * ad-wall reply with a reward count above zero posts an OrderCacheReloadTask, built from this
 * callback, to the UI thread. An ad-wall reply with no reward rebinds the stored order to the
 * view, if the view is an UnlockOrderView.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * 金币解锁广告墙回调
 */
class AdWallRewardCallback implements Callback {
    final UnlockActionHandler handler;
    final View view;
    final ReadOrder order;

    AdWallRewardCallback(UnlockActionHandler handler, View view, ReadOrder order) {
        this.handler = handler;
        this.view = view;
        this.order = order;
    }

    @Override
    public void onReply(Bundle bundle, Object... objects) {
        // A null bundle, or a command value other than this one, leaves both flags false, so the
        // reply is ignored.
        boolean isAdWall = bundle != null && "listen_ad_wall_gain_ad_wall_reward_command_reward_count".equals(bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2"));
        boolean isComplete = bundle != null
                && isAdWall
                && bundle.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count", 0) > 0;

        if (isComplete) {
            PluginRely.runOnUiThread(new OrderCacheReloadTask(AdWallRewardCallback.this));
        } else if (isAdWall){
            if (view instanceof UnlockOrderView){
                ((UnlockOrderView)view).bindOrder(order);
            }
        }
    }
}
