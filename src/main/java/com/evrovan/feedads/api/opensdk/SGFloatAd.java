package com.evrovan.feedads.api.opensdk;

import android.view.View;

import com.evrovan.feedads.api.callback.AdEventListener;

/**
 * Floating ad: a small view the host lays over its page.
 */
public interface SGFloatAd {
    void setSGFloatInteractionListener(AdInteractionListener adInteractionListener);

    View getSGFeedView();

    void destroy();

    interface AdInteractionListener extends AdEventListener {
    }
}
