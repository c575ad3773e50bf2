/*
 * Wraps a platform VideoView and an optional download button in a frame. setAdData hands the video
 * address to the player and shows the button when the ad has a download address. When preparation
 * finishes, the prepared listener applies the loop and mute options, then starts playback if start
 * was requested earlier or if easy play and auto play are both on. start, pause, resume and
 * release share the prepared and startWhenPrepared flags, so a start that comes before preparation
 * is deferred rather than lost. Playback events go to the SGVideoAdListener; clicks go to the
 * VideoViewListener and, for the button, to the ApkDownloader.
 */
package com.evrovan.feedads.api.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.evrovan.feedads.api.manager.AdManager;
import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGVideoAdListener;
import com.evrovan.feedads.api.opensdk.VideoOption;
import com.evrovan.feedads.api.touch.TouchReporter;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.download.ApkDownloader;
import com.evrovan.feedads.error.AdErrorCode;
import com.evrovan.feedads.util.AppUtil;

/**
 * Video player of video ads: the video (local cached file or remote address), and for download
 * ads a button whose text follows the download. Easy play starts the video once it is prepared.
 */
public class SogouVideoView extends FrameLayout {

    public interface VideoViewListener {
        void onVideoClick();

        void onDownloadClick();
    }

    private final VideoView videoView;
    private final TextView downloadButton;
    private boolean easyPlay;
    private VideoOption videoOption = new VideoOption();
    private AdManager adManager;
    private VideoViewListener viewListener;
    private SGVideoAdListener videoAdListener;
    private ApkDownloader downloader;
    private AdInfo adInfo;
    private boolean prepared;
    /**
     * Set by start while the player is not prepared; pause and release clear it, which cancels a
     * pending start.
     */
    private boolean startWhenPrepared;

    public SogouVideoView(Context context) {
        super(context);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        downloadButton = new TextView(context);
        downloadButton.setTextColor(Color.WHITE);
        downloadButton.setBackgroundColor(0xCC2C7FE7);
        downloadButton.setGravity(Gravity.CENTER);
        int pad = AppUtil.dp2px(context, 8);
        downloadButton.setPadding(2 * pad, pad, 2 * pad, pad);
        downloadButton.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        lp.setMargins(pad, pad, pad, pad);
        addView(downloadButton, lp);
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onDownloadClick();
                }
                // The listener hears the click first; the download runs only when both a
                // downloader and ad data have been set.
                if (downloader != null && adInfo != null) {
                    downloader.handleDownloadClick(SogouVideoView.this, adInfo);
                }
            }
        });
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onVideoClick();
                }
            }
        });
        // Each touch on the video is recorded for reporting; returning true means VideoView's own
        // touch handling never sees the events.
        videoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                TouchReporter.recordTouchEvent(event);
                // Because every event is consumed above, the click listener fires only through
                // this explicit performClick on ACTION_UP.
                if (event.getActionMasked() == android.view.MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Options are read when preparation finishes, not when setVideoOption is called.
                mp.setLooping(videoOption.isLoop());
                float volume = videoOption.isMuted() ? 0f : 1f;
                mp.setVolume(volume, volume);
                // E.g. with easy play on and auto play off, playback still starts here if start
                // was called before preparation finished.
                if (startWhenPrepared || (easyPlay && videoOption.isAutoPlay())) {
                    start();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (videoAdListener != null) {
                    videoAdListener.onVideoComplete();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (videoAdListener != null) {
                    videoAdListener.onVideoError(new SGAdError(AdErrorCode.LOADRESOURCEERROR.code, "video error " + what));
                }
                // Returning true marks the error as handled, so VideoView does no error handling
                // of its own.
                return true;
            }
        });
    }

    public void setEasyPlay(boolean easyPlay) {
        this.easyPlay = easyPlay;
    }

    public void setVideoOption(VideoOption videoOption) {
        if (videoOption != null) {
            this.videoOption = videoOption;
        }
    }

    public void setAdListener(AdManager adManager) {
        this.adManager = adManager;
    }

    public void setSogouViewListener(VideoViewListener listener) {
        this.viewListener = listener;
    }

    public void setSgVideoAdListener(SGVideoAdListener listener) {
        this.videoAdListener = listener;
    }

    public void setDownLoadApkUtil(ApkDownloader downloader) {
        this.downloader = downloader;
    }

    public void setAdData(AdInfo adInfo) {
        this.adInfo = adInfo;
        // adInfo must not be null; the button appears only when the ad carries a download address.
        if (!TextUtils.isEmpty(adInfo.getDurl())) {
            downloadButton.setText("立即下载");
            downloadButton.setVisibility(VISIBLE);
        }
        // Reset before loading the new source, so a start before the new video is ready gets
        // deferred.
        prepared = false;
        videoView.setVideoPath(adInfo.getVurl());
    }

    public void setDownloadText(String text) {
        downloadButton.setText(text);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Before preparation this only records the request; the prepared listener later calls back
     * into this method, which then plays and reports onVideoStart.
     */
    public void start() {
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        videoView.start();
        if (videoAdListener != null) {
            videoAdListener.onVideoStart();
        }
    }

    /**
     * Clears any pending start, and reports onVideoPause only when the video was actually playing.
     */
    public void pause() {
        startWhenPrepared = false;
        if (videoView.isPlaying()) {
            videoView.pause();
            if (videoAdListener != null) {
                videoAdListener.onVideoPause();
            }
        }
    }

    /**
     * Goes through start, so it also defers until prepared and reports onVideoStart again.
     */
    public void resume() {
        if (!videoView.isPlaying()) {
            start();
        }
    }

    /**
     * After release, a start only records a pending start; nothing plays until a new source is set
     * and prepared.
     */
    public void release() {
        videoView.stopPlayback();
        prepared = false;
        startWhenPrepared = false;
    }
}
