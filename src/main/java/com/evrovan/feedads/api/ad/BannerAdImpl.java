/*
 * Wraps one banner ad response and builds its BannerAdView lazily. Listeners and the close flag
 * are kept in fields and, when the view already exists, forwarded to it at once, so they may be
 * set before or after getSGBannerView. A view built later copies the stored values when it is
 * created.
 */
package com.evrovan.feedads.api.ad;

import android.content.Context;
import android.view.View;

import com.evrovan.feedads.api.opensdk.SGAppDownloadListener;
import com.evrovan.feedads.api.opensdk.SGBannerAd;
import com.evrovan.feedads.api.view.BannerAdView;
import com.evrovan.feedads.common.AdBaseView;
import com.evrovan.feedads.data.entity.response.AdInfoList;

public class BannerAdImpl implements SGBannerAd {
    public AdInfoList adInfoList;
    public Context context;
    public SGAppDownloadListener downloadListener;
    public AdBaseView adView;
    /**
     * Defaults to closable; stored so that a view built later receives it too.
     */
    public boolean canClose = true;
    public AdInteractionListener interactionListener;

    public BannerAdImpl(AdInfoList adInfoList, Context context) {
        this.adInfoList = adInfoList;
        this.context = context;
    }

    @Override
    public void setSGAppDownloadListener(SGAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        if (adView != null) {
            adView.setSgAppDownloadListener(downloadListener);
        }
    }

    @Override
    public View getSGBannerView() {
        // The view is created on the first call and reused after that; destroy() does not reset
        // this field.
        if (adView == null) {
            adView = new BannerAdView(context);
            adView.setSgAppDownloadListener(downloadListener);
            adView.cancelable(canClose);
            adView.setSgAdBaseInteractionListener(interactionListener);
            // Ad data is set last, after the listeners and close flag are already on the view.
            adView.setAdData(adInfoList);
        }
        return adView;
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
        if (adView != null) {
            adView.cancelable(canClose);
        }
    }

    @Override
    public void setSGBannerInteractionListener(AdInteractionListener adInteractionListener) {
        this.interactionListener = adInteractionListener;
        if (adView != null) {
            adView.setSgAdBaseInteractionListener(adInteractionListener);
        }
    }
}
