/*
 * Receives the reply from an ad wall that UnlockActionHandler started. It clears the handler's
 * adWallStarted flag. When the bundle carries the reward command with a count above zero, it posts
 * UnlockOrderReloadTask on the UI thread to refresh orders. When the command matches but the count
 * is zero and the anchor is an UnlockOrderView, it binds the same order to that view again.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;

class UnlockRewardCallback implements Callback {
    final UnlockActionHandler owner;
    final View anchorView;
    final ReadOrder order;

    /**
     * Internal helper class constructor.
     * @param owner      the handler that started the unlock
     * @param anchorView the view that triggered the unlock
     * @param order      the order to unlock
     */
    UnlockRewardCallback(UnlockActionHandler owner, View anchorView, ReadOrder order) {
        this.owner = owner;
        this.anchorView = anchorView;
        this.order = order;
    }

    @Override
    public void onReply(Bundle bundle, Object... obj) {
        // Cleared on every reply, including one with a null bundle.
        owner.adWallStarted = false;
        boolean isLsitenAdwallRewardCommand = false;
        if (bundle != null) {
            // Calling equals on the literal keeps a missing string value from throwing; it simply
            // gives false.
            isLsitenAdwallRewardCommand =
                    "listen_ad_wall_gain_ad_wall_reward_command_reward_count".equals(
                            bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2"));
        }

        // The bundle is non-null here whenever the flag is true. getInt defaults to 0 when the
        // count is absent, which counts as no reward.
        boolean isSelected = isLsitenAdwallRewardCommand
                && bundle.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count", 0) > 0;
        // A reward reloads orders; a matched command without a reward only rebinds the order view,
        // and any other reply does nothing more.
        if (isSelected) {
            PluginRely.runOnUiThread(new UnlockOrderReloadTask(this));
        } else if (isLsitenAdwallRewardCommand && anchorView instanceof UnlockOrderView) {
            ((UnlockOrderView) anchorView).bindOrder(order);
        }
    }
}
