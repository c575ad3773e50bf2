package com.torbedor.iReader.module.proxy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdView;

/**
 * Proxy of the ad module. No ad module is bundled with this build, so every answer is the one for
 * "no ad" (the start screen's local splash aside): no ad view is made (callers treat a null view
 * as no fill); a reward video has no fill, as in the ad SDK stand-ins: no reward, then closed.
 */
public class AdProxy extends Proxy {

    @Override
    public String getModuleId() {
        return "ad";
    }

    @Override
    public Bundle transact(Bundle param, Callback callback) {
        Bundle out = new Bundle();
        String command = param == null ? null : param.getString(COMMAND);
        if (command == null) {
            return out;
        }
        switch (command) {
            case "get_video_data": {
                // The request names the key to answer under. Flags are read back as Boolean, while
                // the text query is read as a String and stays unset. A position offers its reward
                // video (which then has no fill); every other flag is off.
                String key = param.getString("param_video");
                if (key != null && !"param_get_text".equals(key)) {
                    out.putBoolean(key, "param_is_show_video".equals(key));
                }
                break;
            }
            case "show_video":
                if (callback != null) {
                    Bundle reply = new Bundle();
                    reply.putString("reward_video_position", param.getString("reward_video_position"));
                    // No video to play (no fill): no reward, then it closes.
                    reply.putBoolean("reward_video_result", false);
                    callback.onReply(reply);
                    Bundle dismiss = new Bundle();
                    dismiss.putString(COMMAND, "param_video_callback_dismiss");
                    dismiss.putString("reward_video_position", param.getString("reward_video_position"));
                    callback.onReply(dismiss);
                }
                break;
            case "Interstitial_SHOW":
                out.putBoolean("Interstitial_SHOW", false);
                break;
            default:
                break;
        }
        return out;
    }

    /**
     * Null means no ad for this position.
     */
    public IAdView getAdView(Context context, Handler handler, String positionId) {
        return null;
    }

    public IAdView getAdView(Activity activity, String positionId) {
        return getAdView(activity, null, positionId);
    }

    /**
     * Only the start screen may show: its container (WelcomeAdEmpty) has the app's own local
     * splash and checks the ad-free privileges itself.
     */
    public boolean isShowAd(Bundle param) {
        return param != null && "SCREEN".equals(param.getString("position_id"));
    }

    public String getAdStrategy(String positionId) {
        return "";
    }

    /**
     * There is no ad strategy to fetch; a given callback gets an empty result at once.
     */
    public void loadAdStrategy(String userName, Callback callback) {
        if (callback != null) {
            callback.onReply(new Bundle());
        }
    }

    /**
     * The MiaoZhen ad monitoring belongs to the ad module, so there is nothing to set up here.
     */
    public void initMiaoZhen(Context context, String config) {
    }
}
