/*
 * Turns a feed ad response into a view chosen by the template ID of its first AdInfo, and drives
 * video playback on that view. The view is built on the first getSGFeedView call and cached.
 * Listener setters store their value and pass it on when the view already exists, so they may be
 * called in any order. Playback controls act only once a video view type has been built.
 * Preloading caches the first AdInfo's video and rewrites its video URL to the cached path, so a
 * view built afterwards receives the rewritten data.
 */
package com.evrovan.feedads.api.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evrovan.feedads.api.opensdk.SGAppDownloadListener;
import com.evrovan.feedads.api.opensdk.SGFeedAd;
import com.evrovan.feedads.api.opensdk.SGVideoAdListener;
import com.evrovan.feedads.api.opensdk.SGVideoPreloadListener;
import com.evrovan.feedads.api.opensdk.VideoOption;
import com.evrovan.feedads.api.view.GifAdView;
import com.evrovan.feedads.api.view.ImageAdView;
import com.evrovan.feedads.api.view.TemplateAdView;
import com.evrovan.feedads.api.view.TextAdView;
import com.evrovan.feedads.api.view.VideoFeedView;
import com.evrovan.feedads.api.view.VideoFullView;
import com.evrovan.feedads.common.AdBaseView;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.entity.response.AdInfoList;
import com.evrovan.feedads.util.VideoCacheHelper;

/**
 * Describe: 信息流广告逻辑实现
 */
public class FeedAdImpl implements SGFeedAd {
    /**
     * Every method reads only index 0, so the list must hold at least one AdInfo.
     */
    public AdInfoList adInfoList;
    public Context context;
    public AdBaseView adView;
    public SGVideoAdListener videoListener;
    /**
     * Handed to the two video view types only when they are constructed; changing this field later
     * does not reach a built view.
     */
    public VideoOption videoOption;
    public AdInteractionListener interactionListener;
    public SGAppDownloadListener downloadListener;

    public FeedAdImpl(AdInfoList adInfoList, Context context, VideoOption videoOption) {
        this.adInfoList = adInfoList;
        this.context = context;
        this.videoOption = videoOption;
    }

    /**
     * 设置广告点击监听
     */
    @Override
    public void setSGFeedInteractionListener(AdInteractionListener adInteractionListener) {
        this.interactionListener = adInteractionListener;
        if (adView != null) {
            adView.setSgAdBaseInteractionListener(adInteractionListener);
        }
    }

    /**
     * 获取广告View，按模板ID创建对应的View
     */
    @Override
    public View getSGFeedView() {
        // Built once and cached. When the template has no case, nothing is cached and every later
        // call returns null again.
        if (adView == null) {
            // For example, template 205 gives a VideoFullView and 119 a TemplateAdView; each pair
            // of IDs shares one view type, and 102 alone gives a TextAdView.
            int templateId = adInfoList.getAdInfos().get(0).getTemplateid();
            switch (templateId) {
                case 105:
                case 205: {
                    adView = new VideoFullView(context, videoOption);
                    // A video listener set before this call is attached here, because the setter
                    // could not reach a view that did not exist yet.
                    if (videoListener != null) {
                        ((VideoFullView) adView).setSgVideoAdListener(videoListener);
                    }
                }
                break;

                case 120:
                case 220: {
                    adView = new VideoFeedView(context, videoOption);
                    if (videoListener != null) {
                        ((VideoFeedView) adView).setSgVideoAdListener(videoListener);
                    }
                }
                break;

                case 101:
                case 201: {
                    adView = new ImageAdView(context);
                }
                break;

                case 103:
                case 203: {
                    adView = new GifAdView(context);
                }
                break;

                case 119:
                case 219: {
                    adView = new TemplateAdView(context);
                }
                break;

                case 102: {
                    adView = new TextAdView(context);
                }
                break;

                // Returns before any listener or data is applied, leaving adView null.
                default:return null;
            }

            // Passed even when null; the download listener below is passed only when it has been
            // set.
            adView.setSgAdBaseInteractionListener(interactionListener);


            if (downloadListener != null) {
                adView.setSgAppDownloadListener(downloadListener);
            }

            // Data comes last, so the view already holds its listeners when it receives it.
            adView.setAdData(adInfoList);
        }
        return adView;
    }

    /***
     * 释放资源
     */
    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * 设置下载监听
     */
    @Override
    public void setSGAppDownloadListener(SGAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        if (adView != null) {
            adView.setSgAppDownloadListener(downloadListener);
        }
    }

    /**
     * 获取广告模板ID
     */
    @Override
    public int getTemplateId() {
        // Reads the ID straight from the data, so it works before the view exists.
        return adInfoList.getAdInfos().get(0).getTemplateid();
    }

    /**
     * 预加载视频，没有视频地址时不做处理
     */
    @Override
    public void preloadSGVideo(SGVideoPreloadListener listener) {
        // With no video URL the method returns without calling the listener at all.
        if (TextUtils.isEmpty(adInfoList.getAdInfos().get(0).getVurl())) {
            return;
        }

        VideoCacheHelper.cacheVideo(context, adInfoList.getAdInfos().get(0).getVurl(), new VideoCacheHelper.VideoCacheCallback() {
            @Override
            public void onSuccess(String cachedPath) {
                // Replaces the stored video URL with the local cache path before notifying, so a
                // view built after this receives the cached path in its data.
                adInfoList.getAdInfos().get(0).setVideo_url(cachedPath);
                listener.onVideoCached();
            }

            @Override
            public void onError(Exception error) {
                listener.onVideoCachedFailed();
            }
        });
    }

    /**
     * 视频广告启动播放
     */
    @Override
    public void startPlayVideo() {
        // Does nothing until getSGFeedView has built a view, and nothing for templates that are
        // not video views.
        if (adView != null) {
            if (adView instanceof VideoFullView) {
                ((VideoFullView) adView).start();
            } else if (adView instanceof VideoFeedView) {
                ((VideoFeedView) adView).start();
            }
        }
    }

    /**
     * 视频广告暂停播放
     */
    @Override
    public void pauseVideo() {
        if (adView != null) {
            if (adView instanceof VideoFullView) {
                ((VideoFullView) adView).pause();
            } else if (adView instanceof VideoFeedView) {
                ((VideoFeedView) adView).pause();
            }
        }
    }

    /**
     * 视频广告继续播放
     */
    @Override
    public void resumeVideo() {
        if (adView != null) {
            if (adView instanceof VideoFullView) {
                ((VideoFullView) adView).resume();
            } else if (adView instanceof VideoFeedView) {
                ((VideoFeedView) adView).resume();
            }
        }
    }

    /**
     * 设置视频广告监听器
     */
    @Override
    public void setSGVideoAdListener(SGVideoAdListener videoAdListener) {
        this.videoListener = videoAdListener;
        // The listener reaches a built view only when the first AdInfo has a non-empty video URL
        // and its template ID matches that view type's pair; otherwise it is only stored, and it
        // reaches a view only if getSGFeedView builds one afterwards.
        if (adView != null && !TextUtils.isEmpty(adInfoList.getAdInfos().get(0).getVurl())
                && (adInfoList.getAdInfos().get(0).getTemplateid() == 105
                || adInfoList.getAdInfos().get(0).getTemplateid() == 205)
                ) {
            ((VideoFullView) adView).setSgVideoAdListener(videoAdListener);
        } else if (adView != null && !TextUtils.isEmpty(adInfoList.getAdInfos().get(0).getVurl())
                &&
                (adInfoList.getAdInfos().get(0).getTemplateid() == 120
                        || adInfoList.getAdInfos().get(0).getTemplateid() == 220)) {
            ((VideoFeedView) adView).setSgVideoAdListener(videoAdListener);
        }
    }

}
