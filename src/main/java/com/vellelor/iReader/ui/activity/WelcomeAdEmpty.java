package com.vellelor.iReader.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdView;

/** The start screen's container when there is no splash ad: it never loads one. */
public class WelcomeAdEmpty extends FrameLayout implements IAdView {

    private final Handler handler;
    private Bundle extras;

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

    /** No ad: the start screen goes straight on. */
    @Override
    public boolean loadAd() {
        return false;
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
        if (handler != null) {
            handler.removeCallbacksAndMessages(this);
        }
        extras = null;
    }
}
