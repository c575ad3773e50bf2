package com.evrovan.feedads.api.opensdk;

import android.view.View;

import com.evrovan.feedads.api.callback.AdEventListener;

/**
 * Splash ad with a countdown; the host adds getSGSplashView to its start screen.
 */
public interface SGSplashAd {
    View getSGSplashView(AdInteractionListener listener);

    SGSplashAd isShowButton(boolean isShowButton);

    SGSplashAd setCanSkip(boolean canSkip);

    SGSplashAd setCountDownTime(int time);

    void setSGAppDownloadListener(SGAppDownloadListener listener);

    SGSplashAd setSkipView(View skipView);

    interface AdInteractionListener extends AdEventListener {
        /** The user skipped before the countdown ended. */
        void onAdSkip();

        /** The countdown ran out. */
        void onAdTimeOver();
    }
}
