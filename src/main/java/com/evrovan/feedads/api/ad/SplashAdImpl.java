/*
 * Holds splash ad settings set through chained setters and builds one SplashView from them on the
 * first request. Settings other than the download listener are copied only when the view is
 * created, so they must be set before the first getSGSplashView call. The download listener is
 * also forwarded to a view that already exists.
 */
package com.evrovan.feedads.api.ad;

import android.content.Context;
import android.view.View;

import com.evrovan.feedads.api.opensdk.SGAppDownloadListener;
import com.evrovan.feedads.api.opensdk.SGSplashAd;
import com.evrovan.feedads.api.view.SplashView;
import com.evrovan.feedads.data.entity.response.AdInfoList;

public class SplashAdImpl implements SGSplashAd {

    private boolean canSkip = true;
    private int countDownTime = 5;
    private SGAppDownloadListener downloadListener;
    private View skipView = null;
    private AdInfoList adData;
    private static final int MAX_COUNTDOWN = 5;
    private static final int MIN_COUNTDOWN = 3;
    private SplashView splashView;
    private Context context;
    private boolean showButton;


    public SplashAdImpl(AdInfoList adlist, Context context) {
        this.context = context;
        adData = adlist;
    }

    /**
     * Later calls return the cached view, so the listener passed on those calls is ignored.
     */
    @Override
    public View getSGSplashView(SGSplashAd.AdInteractionListener listener) {
        if (splashView == null) {
            splashView = new SplashView(context);
            splashView.setCountDownTime(countDownTime);
            splashView.setSgAdBaseInteractionListener(listener);
            splashView.cancelable(canSkip);
            splashView.isShowButton(showButton);
            if (skipView != null) {
                splashView.setSkipView(skipView);
            }

            if (downloadListener != null) {
                splashView.setSgAppDownloadListener(downloadListener);
            }
            splashView.setAdData(adData);
        }
        return splashView;
    }

    @Override
    public SGSplashAd isShowButton(boolean isShowButton) {
        showButton = isShowButton;
        return this;
    }

    @Override
    public SGSplashAd setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
        return this;
    }

    /**
     * Values outside 3..5 fall back to 5: 2 becomes 5, 4 stays 4, and 10 becomes 5.
     */
    @Override
    public SGSplashAd setCountDownTime(int time) {
        if (time < MIN_COUNTDOWN || time > MAX_COUNTDOWN) {
            time = 5;
        }
        this.countDownTime = time;
        return this;
    }

    @Override
    public void setSGAppDownloadListener(SGAppDownloadListener listener) {
        this.downloadListener = listener;
        if (this.splashView != null) {
            splashView.setSgAppDownloadListener(listener);
        }
    }

    @Override
    public SGSplashAd setSkipView(View skipView) {
        this.skipView = skipView;
        return this;
    }
}
