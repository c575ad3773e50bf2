package com.torbedor.iReader.ad.video;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

/**
 * Reward videos through the ad module: showing one, reading its replies, and the listening
 * screen's video offer.
 */
public class VideoAdConfig {

    /**
     * Shows the reward video of position (pay type) for settingId at tacticPos; callback gets the
     * module's replies (the result, then the dismiss command).
     */
    public static void showRewardVideo(String position, String settingId, String tacticPos, int feeUnit,
                                       Callback callback) {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy == null) {
            return;
        }
        Bundle request = new Bundle();
        request.putString(Proxy.COMMAND, "show_video");
        request.putString("reward_video_position", position);
        request.putString("param_video_setting_id", settingId);
        request.putString("param_video_tactic_pos", tacticPos);
        request.putInt("param_fee_unit", feeUnit);
        adProxy.transact(request, callback);
    }

    /** True when bundle is the reply carrying the reward result. */
    public static boolean isRewardResult(Bundle bundle) {
        return bundle != null && bundle.containsKey("reward_video_result");
    }

    /** True when bundle is the module's command. */
    public static boolean isCommand(Bundle bundle, String command) {
        return bundle != null && command != null && command.equals(bundle.getString(Proxy.COMMAND));
    }

    /**
     * The listening screen's video offer (durations, merge flag), or null when the ad module has
     * none.
     */
    public static Bundle getTtsVideoConfig() {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy == null) {
            return null;
        }
        Bundle request = new Bundle();
        request.putString(Proxy.COMMAND, "get_tacpos_data");
        request.putString("param_video_tactic_pos", "VIDEOTTS");
        Bundle config = adProxy.transact(request, null);
        return config == null || config.isEmpty() ? null : config;
    }
}
