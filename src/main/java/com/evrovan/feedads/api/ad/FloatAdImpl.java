/*
 * Wraps one float ad response and builds a FloatAdView on the first getSGFeedView call, caching it
 * for later calls. The interaction listener is stored and forwarded to the view if it already
 * exists, so it may be set before or after the view is built.
 */
package com.evrovan.feedads.api.ad;

import android.content.Context;
import android.view.View;

import com.evrovan.feedads.api.opensdk.SGFloatAd;
import com.evrovan.feedads.api.view.FloatAdView;
import com.evrovan.feedads.common.AdBaseView;
import com.evrovan.feedads.data.entity.response.AdInfoList;

/**
 * Describe: 浮窗广告逻辑实现
 */
public class FloatAdImpl implements SGFloatAd {
    public AdInfoList adInfoList;
    public Context context;
    public AdBaseView adView;
    public AdInteractionListener interactionListener;

    public FloatAdImpl(AdInfoList adInfoList, Context context) {
        this.adInfoList = adInfoList;
        this.context = context;
    }

    @Override
    public void setSGFloatInteractionListener(AdInteractionListener adInteractionListener) {
        this.interactionListener = adInteractionListener;
        if (adView != null) {
            adView.setSgAdBaseInteractionListener(adInteractionListener);
        }
    }

    @Override
    public View getSGFeedView() {
        if (adView == null) {
            adView = new FloatAdView(context);
            // The listener is applied before the data and may still be null here.
            adView.setSgAdBaseInteractionListener(interactionListener);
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

}
