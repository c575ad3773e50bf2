package com.evrovan.feedads.api.opensdk;

import com.evrovan.feedads.api.callback.AdEventListener;

/**
 * Interstitial ad, shown by the SDK in a dialog over the current page.
 */
public interface SGInsertAd {
    void setSGAppDownloadListener(SGAppDownloadListener downloadListener);

    void setSGInsertInteractionListener(AdInteractionListener adInteractionListener);

    void showSGInsertView();

    void setCanClose(boolean canClose);

    void destroy();

    interface AdInteractionListener extends AdEventListener {
    }
}
