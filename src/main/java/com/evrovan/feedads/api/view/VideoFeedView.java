/*
 * Renders a feed video ad as a padded column: the title, a SogouVideoView sized to 16:9 of the
 * usable width, and the ad mark. Each render creates a new player and sets easy play, the video
 * options, the listeners and the downloader before setAdData gives it the video address. start,
 * pause, resume and destroy forward to that player and do nothing before the first render.
 */
package com.evrovan.feedads.api.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.evrovan.feedads.api.manager.AdManager;
import com.evrovan.feedads.api.opensdk.SGVideoAdListener;
import com.evrovan.feedads.api.opensdk.VideoOption;
import com.evrovan.feedads.common.AdBaseView;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.util.AppUtil;

/**
 * Feed video ad: title above a 16:9 video (templates 120/220).
 */
public class VideoFeedView extends AdBaseView {
    protected final VideoOption videoOption;
    protected SogouVideoView videoView;
    /**
     * Kept here so that a listener set before render reaches the player created later.
     */
    private SGVideoAdListener videoAdListener;

    public VideoFeedView(Context context, VideoOption videoOption) {
        super(context);
        this.videoOption = videoOption;
    }

    public void setSgVideoAdListener(SGVideoAdListener listener) {
        this.videoAdListener = listener;
        if (videoView != null) {
            videoView.setSgVideoAdListener(listener);
        }
    }

    /** Inner padding in dp around title and video. */
    protected int paddingDp() {
        // Subclasses override this; 0 gives an edge-to-edge video.
        return 12;
    }

    @Override
    protected void render(AdInfo info) {
        Context c = getContext();
        int pad = AppUtil.dp2px(c, paddingDp());
        LinearLayout column = new LinearLayout(c);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);
        column.addView(newText(info.getTitle(), 15, 0xFF222222, 2));
        videoView = new SogouVideoView(c);
        videoView.setEasyPlay(true);
        videoView.setVideoOption(videoOption);
        videoView.setAdListener(AdManager.getInstance());
        videoView.setSgVideoAdListener(videoAdListener);
        videoView.setSogouViewListener(new SogouVideoView.VideoViewListener() {
            @Override
            public void onVideoClick() {
                handleClick();
            }

            @Override
            public void onDownloadClick() {
                if (interactionListener != null) {
                    interactionListener.onAdClickDownLoad();
                }
            }
        });
        // AdBaseView.setAdData creates downloader before calling render, so download ads get a
        // working button.
        videoView.setDownLoadApkUtil(downloader);
        videoView.setAdData(info);
        int width = AppUtil.getScreenWidth(c) - 2 * pad;
        // E.g. a 1080 px width minus 2 * 36 px of padding gives 1008 * 9 / 16 = 567 px of height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, width * 9 / 16);
        lp.topMargin = AppUtil.dp2px(c, 8);
        column.addView(videoView, lp);
        column.addView(newAdMark());
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void start() {
        if (videoView != null) {
            videoView.start();
        }
    }

    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void resume() {
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    public void destroy() {
        if (videoView != null) {
            // Stops playback before the base class clears the children and the listener.
            videoView.release();
        }
        super.destroy();
    }
}
