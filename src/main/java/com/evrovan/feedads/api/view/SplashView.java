/*
 * Builds a full-screen splash: the first image cropped to fill, the ad mark at bottom left, a
 * countdown label or a host-supplied skip view at top right, and optionally a centred action
 * button. Once the show is reported, a main-thread handler runs tick every second, lowering
 * countDownTime and refreshing the label. finish runs at most once, stops the ticks, and tells a
 * splash listener whether the user skipped or time ran out; any other listener gets onAdClose.
 * Clicks, destroy and detach also remove pending ticks.
 */
package com.evrovan.feedads.api.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.feedads.api.opensdk.SGSplashAd;
import com.evrovan.feedads.common.AdBaseView;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.util.AppUtil;

/**
 * Full-screen splash ad with a per-second countdown. The countdown starts with the show; at 0
 * the listener hears onAdTimeOver, a skip gives onAdSkip (splash listeners) or onAdClose.
 */
public class SplashView extends AdBaseView {
    /**
     * Seconds left; set this before the show, because tick only reads and lowers it.
     */
    private int countDownTime = 5;
    private boolean showButton;
    private View skipView;
    private TextView countView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards finish so that a skip and the last tick cannot both report.
     */
    private boolean finished = false;

    public SplashView(Context context) {
        super(context);
    }

    public void setCountDownTime(int countDownTime) {
        this.countDownTime = countDownTime;
    }

    public void isShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    public void setSkipView(View skipView) {
        this.skipView = skipView;
    }

    @Override
    public void cancelable(boolean canClose) {
        // Unlike the base class, this enables or disables the countdown label instead of hiding
        // it; the label text follows canClose from the next tick on.
        this.canClose = canClose;
        if (countView != null) {
            countView.setEnabled(canClose);
        }
    }

    @Override
    protected boolean hasCloseMark() {
        // The countdown doubles as the skip button.
        return false;
    }

    @Override
    protected void render(AdInfo info) {
        Context c = getContext();
        ImageView image = new ImageView(c);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadImage(image, firstImage());
        addView(newAdMark(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));

        int margin = AppUtil.dp2px(c, 16);
        if (skipView != null) {
            // A host skip view replaces the built-in label, so countView stays null and
            // updateCount writes no text. The view is added only when it has no parent, because
            // adding a view that already has a parent would throw.
            countView = null;
            if (skipView.getParent() == null) {
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
                lp.topMargin = margin;
                lp.rightMargin = margin;
                addView(skipView, lp);
            }
        } else {
            countView = new TextView(c);
            countView.setTextColor(Color.WHITE);
            countView.setBackgroundColor(0x66000000);
            int pad = AppUtil.dp2px(c, 6);
            countView.setPadding(2 * pad, pad, 2 * pad, pad);
            countView.setEnabled(canClose);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
            lp.topMargin = margin;
            lp.rightMargin = margin;
            addView(countView, lp);
            skipView = countView;
        }
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A skip while closing is disabled does nothing, and the countdown keeps running.
                if (canClose) {
                    finish(true);
                }
            }
        });
        if (showButton) {
            TextView button = new TextView(c);
            // The button text depends only on whether the ad has a download address.
            button.setText(info.getDurl() == null || info.getDurl().length() == 0 ? "查看详情" : "立即下载");
            button.setTextColor(Color.WHITE);
            button.setTextSize(16);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundColor(0xAA2C7FE7);
            LayoutParams lp = new LayoutParams(AppUtil.dp2px(c, 200), AppUtil.dp2px(c, 44), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.bottomMargin = AppUtil.dp2px(c, 60);
            addView(button, lp);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick();
                }
            });
        }
        updateCount();
    }

    @Override
    protected void reportShow() {
        super.reportShow();
        // Removing before posting keeps at most one pending tick; a second call restarts the
        // current second instead of adding a parallel countdown.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // From 5, the ticks at 1 to 5 seconds after the show give 4, 3, 2, 1 and 0; the fifth
            // tick calls finish(false) instead of posting again.
            countDownTime--;
            updateCount();
            if (countDownTime <= 0) {
                finish(false);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void updateCount() {
        if (countView != null) {
            // Math.max shows a negative count as 0; e.g. a countdown set to 0 reaches -1 on the
            // first tick.
            countView.setText(canClose ? "跳过 " + Math.max(countDownTime, 0) : Math.max(countDownTime, 0) + "s");
        }
    }

    private void finish(boolean skipped) {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(tick);
        // Only splash listeners tell a skip apart from a timeout; any other listener gets a plain
        // close.
        if (interactionListener instanceof SGSplashAd.AdInteractionListener) {
            SGSplashAd.AdInteractionListener splash = (SGSplashAd.AdInteractionListener) interactionListener;
            if (skipped) {
                splash.onAdSkip();
            } else {
                splash.onAdTimeOver();
            }
        } else if (interactionListener != null) {
            interactionListener.onAdClose();
        }
    }

    @Override
    protected void handleClick() {
        // Leaving for the landing page ends the splash too.
        handler.removeCallbacks(tick);
        super.handleClick();
    }

    @Override
    public void destroy() {
        handler.removeCallbacks(tick);
        super.destroy();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops the countdown; attaching again calls reportShow, which restarts the
        // ticks from the current count.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
