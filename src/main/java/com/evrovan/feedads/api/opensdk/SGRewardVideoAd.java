package com.evrovan.feedads.api.opensdk;

import com.evrovan.feedads.api.callback.AdEventListener;

/**
 * Reward video: load its video first, then show it full screen. The reward is granted through
 * AdInteractionListener.onReward once the video has played to its end.
 */
public interface SGRewardVideoAd {
    void loadSGRewardVideoResource(LoadSGRewardVideoResourceListener listener);

    void setSGAppDownloadListener(SGAppDownloadListener downloadListener);

    void setSGRewardVideoInteractionListener(AdInteractionListener listener);

    void showSGRewardVideoView();

    interface LoadSGRewardVideoResourceListener {
        void onSGRewardVideoResourceLoaded();

        void onError(SGAdError error);
    }

    interface AdInteractionListener extends AdEventListener {
        void onVideoComplete();

        /** The video was watched to the end: the host grants the reward. */
        void onReward();
    }
}
