package com.evrovan.feedads.api.opensdk;

import android.view.View;

import com.evrovan.feedads.api.callback.AdEventListener;

/**
 * Banner ad handed to the host, which places getSGBannerView() where it wants the banner.
 */
public interface SGBannerAd {
    void setSGAppDownloadListener(SGAppDownloadListener downloadListener);

    View getSGBannerView();

    void destroy();

    void setCanClose(boolean canClose);

    void setSGBannerInteractionListener(AdInteractionListener adInteractionListener);

    interface AdInteractionListener extends AdEventListener {
    }
}
