/*
 * Plays the first ad of a loaded list as a reward video: the video is first cached locally, then a
 * full-screen activity is launched to play it. loadSGRewardVideoResource downloads the first ad's
 * vurl through VideoCacheHelper and swaps the ad's video_url for the cached path before reporting
 * success, so the show call should follow a successful load. showSGRewardVideoView picks the
 * landscape or portrait activity from the first ad's reward_screen_type, binds the stored
 * interaction listener statically, and passes the whole list as "ad_data". The listener setters
 * also forward to an already running activity instance when one exists.
 */
package com.evrovan.feedads.api.ad;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.feedads.api.activity.RewardVideoAdActivity;
import com.evrovan.feedads.api.activity.RewardVideoLandscapeActivity;
import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGAppDownloadListener;
import com.evrovan.feedads.api.opensdk.SGRewardVideoAd;
import com.evrovan.feedads.error.AdErrorCode;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.entity.response.AdInfoList;
import com.evrovan.feedads.util.AdLogger;
import com.evrovan.feedads.util.VideoCacheHelper;

public class RewardVideoAdImpl implements SGRewardVideoAd {
    public Context context;
    public AdInfoList adInfoList;
    /**
     * Set only after startActivity returns and never reset, so each instance launches the player
     * at most once.
     */
    public boolean shown = false;
    public SGAppDownloadListener appDownloadListener;
    public AdInteractionListener interactionListener;
    public String tag;

    public RewardVideoAdImpl(Context context, AdInfoList adInfoList) {
        this.context = context;
        this.adInfoList = adInfoList;
        // The class does not override toString, so this holds the default identity string of the
        // object.
        this.tag = this.toString();
    }

    public static AdInfoList getAdInfoList(RewardVideoAdImpl ad) {
        return ad.adInfoList;
    }

    @Override
    public void loadSGRewardVideoResource(final LoadSGRewardVideoResourceListener listener) {
        // A null or empty vurl fails right away, without calling the cache helper.
        if (TextUtils.isEmpty(adInfoList.getAdInfos().get(0).getVurl())) {
            listener.onError(new SGAdError(AdErrorCode.LOADRESOURCEERROR.errorCode,AdErrorCode.LOADRESOURCEERROR.message));
        } else {
            VideoCacheHelper.loadVideo(context, adInfoList.getAdInfos().get(0).getVurl(), new VideoCacheHelper.VideoCacheCallback() {
                @Override
                public void onSuccess(String path) {

                    if (TextUtils.isEmpty(path)) {
                        listener.onError(new SGAdError(AdErrorCode.LOADRESOURCEERROR.errorCode,AdErrorCode.LOADRESOURCEERROR.message));
                        return;
                    }

                    // The played ad reads video_url from the "ad_data" extra, so the local path
                    // must be set before reporting loaded.
                    adInfoList.getAdInfos().get(0).setVideo_url(path);
                    listener.onSGRewardVideoResourceLoaded();
                }

                @Override
                public void onFailure(Exception e) {
                    listener.onError(new SGAdError(AdErrorCode.LOADRESOURCEERROR.errorCode,AdErrorCode.LOADRESOURCEERROR.message));
                    AdLogger.logException(e);
                    AdLogger.printStackTrace(e);
                }
            });

        }
    }

    @Override
    public void setSGAppDownloadListener(SGAppDownloadListener downloadListener) {
        this.appDownloadListener = downloadListener;
        // Without a live landscape instance the listener is only kept in the field.
        if (RewardVideoLandscapeActivity.getInstance() != null) {
            RewardVideoLandscapeActivity.getInstance().setAppDownloadListener(downloadListener);
        }
    }

    @Override
    public void setSGRewardVideoInteractionListener(AdInteractionListener listener) {

        this.interactionListener = listener;

        int assType = adInfoList.getAdInfos().get(0).getStyle_config().getReward_screen_type();

        // Only type 1 forwards to a running activity, trying landscape before portrait; other
        // types rely on the binding done at show time.
        if (assType== 1) {
            if (RewardVideoLandscapeActivity.getInstance() != null) {
                RewardVideoLandscapeActivity.getInstance().setInteractionListener(listener);
            } else if (RewardVideoAdActivity.getInstance() != null) {
                RewardVideoAdActivity.getInstance().setInteractionListener(listener);
            }
        }
    }

    @Override
    public void showSGRewardVideoView() {

        if (shown) {
            AdLogger.log("已经展示该广告");
            return;
        }
        Intent intent = new Intent();

        int assType = adInfoList.getAdInfos().get(0).getStyle_config().getReward_screen_type();

        // Type 1 selects landscape; any other value, e.g. 0 or 2, selects portrait.
        if (assType == 1) {
            RewardVideoLandscapeActivity.bindInteractionListener(interactionListener);
            intent.setClass(context, RewardVideoLandscapeActivity.class);
        } else {
            RewardVideoAdActivity.bindInteractionListener(interactionListener);
            intent.setClass(context, RewardVideoAdActivity.class);
        }

        // Needed because the context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("ad_data", adInfoList);
        context.startActivity(intent);
        shown = true;

    }
}
