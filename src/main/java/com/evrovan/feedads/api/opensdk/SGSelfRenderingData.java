/*
 * Contract for ad data that the host lays out with its own views. Getters expose text, images,
 * logo, download state and template id. The video methods drive an optional video view with
 * preload, start, pause and resume, and listeners can be set for video and download events.
 * destroy ends the object's use.
 */
package com.evrovan.feedads.api.opensdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.evrovan.feedads.api.callback.AdEventListener;

import java.util.List;

/**
 * Ad data the host renders itself; it registers its views so the SDK handles shows and clicks.
 */
public interface SGSelfRenderingData {
    void destroy();

    String getClient();

    String getHeadImg();

    String[] getImgList();

    Bitmap getLogo(Context context);

    SGAppDownloadStatus getSGAppDownloadStatus();

    int getTemplateId();

    String getTitle();

    View getVideoView();

    boolean isDownLoadAd();

    void pauseVideo();

    void preloadSGVideo(SGVideoPreloadListener listener);

    void registerViewForInteraction(View view, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener);

    void resumeVideo();

    void setSGAppDownloadListener(SGAppDownloadListener listener);

    void setSGVideoAdListener(SGVideoAdListener listener);

    void startPlayVideo();

    interface AdInteractionListener extends AdEventListener {
    }
}
