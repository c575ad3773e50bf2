/*
 * Runs a reward video page: onCreate reads the ad, builds the overlay views in code and starts
 * playback, and from then on media player callbacks drive the page. Preparation starts the video
 * and a half-second countdown label. On the page's first preparation it also sends the impression
 * tracking URL and the exposure callbacks. Completion or a playback error reveals the close
 * button, and that button and the back key are the only ways out. The host's listener arrives
 * through a static pending slot bound before launch, a static field exposes the live page, and
 * DownloadForwarder relays APK download events to the app download listener.
 */
package com.evrovan.feedads.api.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGAppDownloadListener;
import com.evrovan.feedads.api.opensdk.SGRewardVideoAd;
import com.evrovan.feedads.common.AdBaseView;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.entity.response.AdInfoList;
import com.evrovan.feedads.data.request.TrackingRequest;
import com.evrovan.feedads.download.ApkDownloader;
import com.evrovan.feedads.download.TaskManager;
import com.evrovan.feedads.error.AdErrorCode;
import com.evrovan.feedads.util.AppUtil;

/**
 * Plays a reward video full screen (portrait). Extra "ad_data" is the AdInfoList whose first ad
 * holds the cached video path. Watching to the end calls onVideoComplete and onReward; only
 * then can the page be closed, which calls onAdClose.
 */
public class RewardVideoAdActivity extends Activity {
    public static final String EXTRA_AD_DATA = "ad_data";

    /**
     * Live page, maintained by onInstanceChanged; the landscape subclass overrides that method and
     * keeps its own field, so this one never points at a landscape page.
     */
    private static RewardVideoAdActivity instance;
    /**
     * Listener waiting for the next page; onCreate takes it and clears it, so one binding serves
     * one launch only.
     */
    private static SGRewardVideoAd.AdInteractionListener pendingListener;

    protected SGRewardVideoAd.AdInteractionListener interactionListener;
    protected SGAppDownloadListener appDownloadListener;
    protected AdInfo adInfo;
    private VideoView videoView;
    private TextView countView;
    private TextView closeView;
    /**
     * Set once the video completes; it stops the countdown, blocks a second reward and stops
     * onResume from restarting playback.
     */
    private boolean rewarded = false;
    /**
     * Guards exposure tracking so that a repeated onPrepared does not report the impression again.
     */
    private boolean exposed = false;
    /**
     * Main-looper handler that runs the countdown; onDestroy removes all of its pending messages.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static RewardVideoAdActivity getInstance() {
        return instance;
    }

    /** The listener for the next page opened; set before startActivity. */
    public static void bindInteractionListener(SGRewardVideoAd.AdInteractionListener listener) {
        pendingListener = listener;
    }

    public void setInteractionListener(SGRewardVideoAd.AdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void setAppDownloadListener(SGAppDownloadListener listener) {
        this.appDownloadListener = listener;
    }

    /** Screen orientation of this page. */
    protected int orientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * On destroy the field is cleared only while it still refers to this page. If page A is
     * replaced by page B and A is destroyed later, instance stays B.
     */
    protected void onInstanceChanged(boolean created) {
        instance = created ? this : (instance == this ? null : instance);
    }

    protected SGRewardVideoAd.AdInteractionListener takePendingListener() {
        SGRewardVideoAd.AdInteractionListener l = pendingListener;
        pendingListener = null;
        return l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Goes through the overridable orientation, so the landscape subclass changes only this
        // value and reuses the whole page.
        setRequestedOrientation(orientation());
        onInstanceChanged(true);
        // A listener already set on this object wins; otherwise the pending one is taken, which
        // also empties the static slot.
        if (interactionListener == null) {
            interactionListener = takePendingListener();
        }
        AdInfoList list = (AdInfoList) getIntent().getSerializableExtra(EXTRA_AD_DATA);
        // With no list, no ads or no video path on the first ad, the host gets a load-resource
        // error and the page finishes before any view is built.
        if (list == null || list.getAdInfos() == null || list.getAdInfos().isEmpty()
                || TextUtils.isEmpty(list.getAdInfos().get(0).getVurl())) {
            if (interactionListener != null) {
                interactionListener.onAdError(new SGAdError(AdErrorCode.LOADRESOURCEERROR.code, AdErrorCode.LOADRESOURCEERROR.message));
            }
            finish();
            return;
        }
        // Only the first ad is shown; any others in the list are ignored.
        adInfo = list.getAdInfos().get(0);
        buildViews();
        play();
    }

    private void buildViews() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        // Children stack in add order, so the video sits below the countdown, close and action
        // views.
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        int pad = AppUtil.dp2px(this, 8);
        int margin = AppUtil.dp2px(this, 16);

        countView = label("");
        countView.setPadding(2 * pad, pad, 2 * pad, pad);
        FrameLayout.LayoutParams countLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        countLp.setMargins(margin, margin, margin, margin);
        root.addView(countView, countLp);

        closeView = label("×");
        closeView.setTextSize(20);
        closeView.setPadding(2 * pad, 0, 2 * pad, 0);
        // Hidden until the reward is earned or playback fails; onBackPressed uses this visibility
        // as its gate.
        closeView.setVisibility(View.GONE);
        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        closeLp.setMargins(margin, margin, margin, margin);
        root.addView(closeView, closeLp);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });

        // The label depends only on whether a download URL exists, while onAdClicked also needs an
        // APK name before it takes the download path.
        TextView action = label(TextUtils.isEmpty(adInfo.getDurl()) ? "查看详情" : "立即下载");
        action.setTextSize(16);
        action.setGravity(Gravity.CENTER);
        action.setBackgroundColor(0xCC2C7FE7);
        FrameLayout.LayoutParams actionLp = new FrameLayout.LayoutParams(AppUtil.dp2px(this, 220),
                AppUtil.dp2px(this, 44), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The button is 220 by 44 dp, centered horizontally, 48 dp above the bottom edge.
        actionLp.bottomMargin = AppUtil.dp2px(this, 48);
        root.addView(action, actionLp);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClicked(v);
            }
        });
        setContentView(root);
    }

    private TextView label(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        // White text on a partly transparent black backing keeps the labels readable over the
        // video.
        tv.setBackgroundColor(0x66000000);
        return tv;
    }

    private void play() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                // The countdown reads the duration, which is only known once the player is
                // prepared.
                handler.post(countdown);
                if (exposed) {
                    return;
                }
                exposed = true;
                TrackingRequest.send(adInfo.getIurl());
                if (interactionListener != null) {
                    interactionListener.onAdExposure();
                    interactionListener.onAdShow();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoFinished();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.removeCallbacks(countdown);
                if (interactionListener != null) {
                    interactionListener.onAdError(new SGAdError(AdErrorCode.ADDRAWERROR.code, AdErrorCode.ADDRAWERROR.message));
                }
                closeView.setVisibility(View.VISIBLE);
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the completion listener is not called; no reward is granted, but the
                // close button lets the user leave.
                return true;
            }
        });
        // Setting the path starts asynchronous preparation, so the listeners above must already be
        // in place.
        videoView.setVideoPath(adInfo.getVurl());
    }

    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            // Stops re-posting once the reward is earned or the view is gone.
            if (videoView == null || rewarded) {
                return;
            }
            // Integer division truncates: a duration of 30000 ms at position 12500 ms gives 17500
            // / 1000 = 17 seconds. Math.max keeps a negative result at 0.
            int left = (videoView.getDuration() - videoView.getCurrentPosition()) / 1000;
            countView.setText(Math.max(left, 0) + "秒后可领取奖励");
            // Re-posts itself every 500 ms, so the label refreshes twice a second until the
            // callbacks are removed.
            handler.postDelayed(this, 500);
        }
    };

    private void onVideoFinished() {
        handler.removeCallbacks(countdown);
        // Completion can be reported more than once, and the flag makes onVideoComplete and
        // onReward fire at most once.
        if (rewarded) {
            return;
        }
        rewarded = true;
        countView.setText("已获得奖励");
        closeView.setVisibility(View.VISIBLE);
        if (interactionListener != null) {
            interactionListener.onVideoComplete();
            interactionListener.onReward();
        }
    }

    private void onAdClicked(View v) {
        // Click tracking is sent on every tap, before either path is chosen.
        TrackingRequest.send(adInfo.getCurl());
        // The download path needs both a download URL and an APK name; otherwise the landing page
        // opens instead.
        if (!TextUtils.isEmpty(adInfo.getDurl()) && !TextUtils.isEmpty(adInfo.getApkName())) {
            if (interactionListener != null) {
                interactionListener.onAdClickDownLoad();
            }
            // The task is obtained with the APK name and account source, and its callbacks go
            // through DownloadForwarder.
            ApkDownloader downloader = TaskManager.getInstance().obtainTask(getApplicationContext(),
                    new DownloadForwarder(), adInfo.getApkName(), adInfo.getAccount_source(), true);
            downloader.setPackageName(adInfo.getApkName());
            downloader.setTargetUrl(adInfo.getDurl());
            downloader.handleDownloadClick(v, adInfo);
        } else {
            if (interactionListener != null) {
                interactionListener.onAdClick();
            }
            AdBaseView.openLandingPage(this, adInfo);
        }
    }

    private void closePage() {
        if (interactionListener != null) {
            interactionListener.onAdClose();
        }
        // onAdClose fires before finish, and only on this path; an early finish in onCreate does
        // not report a close.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The page can only be left once the reward is earned or the video failed.
        if (closeView != null && closeView.getVisibility() == View.VISIBLE) {
            closePage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only while the reward is pending. After an early exit in onCreate, videoView is
        // null and nothing starts.
        if (videoView != null && !rewarded && adInfo != null) {
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback, including the countdown, so none of them
        // runs on a destroyed page.
        handler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.stopPlayback();
        }
        // Clears the static slot after playback stops, but only if it still points at this page.
        onInstanceChanged(false);
        super.onDestroy();
    }

    /**
     * Reads appDownloadListener at the time of each call, so a listener set after the download
     * began still gets later events, and while it is null events are dropped.
     */
    private class DownloadForwarder implements ApkDownloader.ApkDownloadCallback {
        @Override
        public void onDownloadStart(String downId) {
            if (appDownloadListener != null) appDownloadListener.onStart();
        }

        @Override
        public void onDownloadProgress(int progress) {
            if (appDownloadListener != null) appDownloadListener.onDownloading(progress);
        }

        @Override
        public void onDownloadComplete() {
            if (appDownloadListener != null) appDownloadListener.onDownloadComplete();
        }

        @Override
        public void onDownloadFailed() {
            if (appDownloadListener != null) appDownloadListener.onDownloadFailed();
        }

        @Override
        public void onInstalled() {
            if (appDownloadListener != null) appDownloadListener.onInstalled();
        }

        @Override
        public void onDownloadPaused() {
            if (appDownloadListener != null) appDownloadListener.onDownloadPaused();
        }

        @Override
        public void onDownloadContinue() {
            if (appDownloadListener != null) appDownloadListener.onDownloadContinue();
        }
    }

}
