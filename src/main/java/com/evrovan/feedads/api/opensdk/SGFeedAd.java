package com.evrovan.feedads.api.opensdk;

import android.view.View;

import com.evrovan.feedads.api.callback.AdEventListener;

/**
 * Feed ad rendered by the SDK from its template id; video templates also play.
 */
public interface SGFeedAd {
    void setSGFeedInteractionListener(AdInteractionListener adInteractionListener);

    View getSGFeedView();

    void destroy();

    void setSGAppDownloadListener(SGAppDownloadListener downloadListener);

    int getTemplateId();

    void preloadSGVideo(SGVideoPreloadListener listener);

    void startPlayVideo();

    void pauseVideo();

    void resumeVideo();

    void setSGVideoAdListener(SGVideoAdListener videoAdListener);

    interface AdInteractionListener extends AdEventListener {
    }
}
