package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;

import adbase.AdListener;
import adconfig.AdConfig;
import admanager.AdManager;
import splash.LocalSplashAd;

/**
 * The start screen's container when the ad module gives no splash ad. It shows the app's own local
 * splash when one is cached (see AdManager), with a skip button counting down the display time;
 * when that time is up, or on skip or click, it tells WelcomeActivity (message 22) that the splash
 * is done. Without a local splash, or for users without ads (AdUtil.isPreventAd), loadAd returns
 * false and the start screen goes straight on.
 */
public class WelcomeAdEmpty extends FrameLayout implements IAdView {
    /** WelcomeActivity's "splash done" message. */
    public static final int MSG_SPLASH_DONE = 22;
    public static final String POSITION_ID = "SCREEN";

    private final Handler handler;
    private Bundle extras;
    private LocalSplashAd splashAd;
    private TextView skipView;
    private int secondsLeft;
    private boolean finished;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft > 0) {
                skipView.setText("跳过 " + secondsLeft);
                postDelayed(this, 1000);
            } else {
                skipView.setText("跳过");
            }
        }
    };

    public WelcomeAdEmpty(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    public Bundle transact(Bundle param, Callback callback) {
        return null;
    }

    @Override
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * Shows the cached local splash; false when there is none to show.
     */
    @Override
    public boolean loadAd() {
        // Members and users with ad-free time get no splash ad.
        if (!(getContext() instanceof Activity) || AdUtil.isPreventAd()) {
            return false;
        }
        AdConfig config = AdManager.getInstance().loadLocalConfig();
        if (config == null || config.getSplashInfo().getMaterial() == null) {
            return false;
        }
        FrameLayout adContainer = new FrameLayout(getContext());
        adContainer.setVisibility(INVISIBLE);
        addView(adContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        splashAd = new LocalSplashAd((Activity) getContext(), POSITION_ID, adContainer, config);
        splashAd.setAdListener(new AdListener() {
            @Override
            public void onShow(int duration) {
                showSkip(duration);
            }

            @Override
            public void onAdClick(int type, String url) {
                openClick(url);
            }

            @Override
            public void onTimeUp() {
                finishSplash();
            }

            @Override
            public void onDismiss() {
                finishSplash();
            }
        });
        if (!splashAd.tryShow()) {
            removeView(adContainer);
            splashAd = null;
            return false;
        }
        return true;
    }

    private void showSkip(int duration) {
        skipView = new TextView(getContext());
        float density = getResources().getDisplayMetrics().density;
        int padH = (int) (12 * density);
        int padV = (int) (5 * density);
        skipView.setPadding(padH, padV, padH, padV);
        skipView.setTextColor(Color.WHITE);
        skipView.setTextSize(13);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x66000000);
        bg.setCornerRadius(15 * density);
        skipView.setBackground(bg);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        params.topMargin = (int) (36 * density);
        params.rightMargin = (int) (16 * density);
        addView(skipView, params);
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSplash();
            }
        });
        // A display time of SplashAd.MAX_DELAY means "until the user leaves": no countdown then.
        if (duration > 0 && duration < LocalSplashAd.MAX_DELAY) {
            secondsLeft = (duration + 999) / 1000;
            skipView.setText("跳过 " + secondsLeft);
            postDelayed(tick, 1000);
        } else {
            skipView.setText("跳过");
        }
    }

    private void openClick(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getContext().startActivity(intent);
        } catch (Exception e) {
            // No app for the link: the click only ends the splash.
        }
    }

    /** Ends the splash once: stops the countdown and the display timer and lets the start go on. */
    private void finishSplash() {
        if (finished) {
            return;
        }
        finished = true;
        removeCallbacks(tick);
        if (splashAd != null) {
            splashAd.handler.removeMessages(LocalSplashAd.MSG_SHOW);
            splashAd.release();
        }
        if (handler != null) {
            handler.sendEmptyMessage(MSG_SPLASH_DONE);
        }
    }

    @Override
    public View getAdView(Bundle param) {
        return null;
    }

    @Override
    public boolean isEnterAd() {
        return false;
    }

    @Override
    public void startNightAnim() {
    }

    @Override
    public void onDestroy() {
        removeCallbacks(tick);
        if (splashAd != null) {
            splashAd.handler.removeCallbacksAndMessages(null);
            splashAd.release();
            splashAd = null;
        }
        finished = true;
        extras = null;
    }
}
