/*
 * Shared base for ad views drawn by the SDK. setAdData keeps the list, takes its first ad, creates
 * a downloader when the ad has both a download address and a package name, clears old children,
 * and lets the subclass render. It then installs the click handler and, unless a subclass opts
 * out, the close mark. The show is reported once, either when data arrives on an attached view or
 * on the next attach. Clicks send click tracking and then start the download or open the landing
 * page; DownloadForwarder relays download progress to the host's listener.
 */
package com.evrovan.feedads.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.feedads.adpage.WebViewActivity;
import com.evrovan.feedads.api.callback.AdEventListener;
import com.evrovan.feedads.api.opensdk.SGAppDownloadListener;
import com.evrovan.feedads.api.touch.TouchReporter;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.entity.response.AdInfoList;
import com.evrovan.feedads.data.net.FeedbackSender;
import com.evrovan.feedads.data.net.core.ImageError;
import com.evrovan.feedads.data.net.core.ImageLoadCallbacks;
import com.evrovan.feedads.data.request.TrackingRequest;
import com.evrovan.feedads.download.ApkDownloader;
import com.evrovan.feedads.download.TaskManager;
import com.evrovan.feedads.util.AdLogger;
import com.evrovan.feedads.util.AppUtil;

/**
 * Base of the SDK-rendered ad views. setAdData builds the content from the first ad; the first
 * attach to a window counts as the show; a click opens the landing page, or starts the app
 * download for download ads; the close mark calls onAdClose and removes the view.
 */
public abstract class AdBaseView extends FrameLayout {
    protected AdInfoList adInfoList;
    protected AdInfo adInfo;
    protected AdEventListener interactionListener;
    protected SGAppDownloadListener downloadListener;
    protected ApkDownloader downloader;
    /**
     * Defaults to true; cancelable changes it, and subclasses read it for their own close
     * controls.
     */
    protected boolean canClose = true;
    protected TextView closeView;
    /**
     * A view reports its show at most once, even if data is set again or the view is re-attached.
     */
    private boolean shown = false;

    public AdBaseView(Context context) {
        super(context);
    }

    public void setSgAppDownloadListener(SGAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setSgAdBaseInteractionListener(AdEventListener listener) {
        this.interactionListener = listener;
    }

    /**
     * Only changes the visibility of a mark that already exists; when called before setAdData,
     * addCloseView reads canClose as it builds the mark.
     */
    public void cancelable(boolean canClose) {
        this.canClose = canClose;
        if (closeView != null) {
            closeView.setVisibility(canClose ? VISIBLE : GONE);
        }
    }

    public void setAdData(AdInfoList adInfoList) {
        this.adInfoList = adInfoList;
        // Null or empty data keeps the previous content and adInfo; only adInfoList is replaced.
        if (adInfoList == null || adInfoList.getAdInfos() == null || adInfoList.getAdInfos().isEmpty()) {
            return;
        }
        adInfo = adInfoList.getAdInfos().get(0);
        if (!TextUtils.isEmpty(adInfo.getDurl()) && !TextUtils.isEmpty(adInfo.getApkName())) {
            boolean notifyButton = adInfo.getDownload_config() == null || adInfo.getDownload_config().getClose_continue() == 0;
            downloader = TaskManager.getInstance().obtainTask(getContext(), new DownloadForwarder(),
                    adInfo.getApkName(), adInfo.getAccount_source(), notifyButton);
        }
        // Children are cleared before render so that a second setAdData does not stack layouts;
        // the close mark is added after render so it draws above the content.
        removeAllViews();
        render(adInfo);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick();
            }
        });
        if (hasCloseMark()) {
            addCloseView();
        }
        // A view attached before its data arrived reported nothing in onAttachedToWindow, since
        // adInfo was null then, so the show is reported here.
        if (isAttachedToWindow()) {
            reportShow();
        }
    }

    /** Whether the view gets the close mark in its top corner. */
    protected boolean hasCloseMark() {
        return true;
    }

    /** Builds the content of this ad type. */
    protected abstract void render(AdInfo info);

    public void destroy() {
        // Hands FeedbackSender the same object that loadImage passes with each image request;
        // clearing the listener stops later reports.
        FeedbackSender.cancel(this);
        removeAllViews();
        interactionListener = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is recorded before normal dispatch, including touches that children consume.
        TouchReporter.recordTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adInfo != null) {
            reportShow();
        }
    }

    /** Show tracking and callbacks, once per view. */
    protected void reportShow() {
        if (shown) {
            return;
        }
        shown = true;
        // Show tracking goes to the ad's iurl, and then the listener hears exposure before show.
        TrackingRequest.send(adInfo.getIurl());
        if (interactionListener != null) {
            interactionListener.onAdExposure();
            interactionListener.onAdShow();
        }
    }

    /** Landing page, or the download for download ads. */
    protected void handleClick() {
        if (adInfo == null) {
            return;
        }
        // Click tracking is sent in both branches, before the download starts or the landing page
        // opens.
        TrackingRequest.send(adInfo.getCurl());
        // Download ads never open the landing page, and they report onAdClickDownLoad instead of
        // onAdClick.
        if (downloader != null) {
            if (interactionListener != null) {
                interactionListener.onAdClickDownLoad();
            }
            downloader.setPackageName(adInfo.getApkName());
            downloader.setTargetUrl(adInfo.getDurl());
            downloader.handleDownloadClick(this, adInfo);
            return;
        }
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
        openLandingPage(getContext(), adInfo);
    }

    public static void openLandingPage(Context context, AdInfo info) {
        String link = info.getLink();
        // Nothing opens without a link; a failure to start the activity is logged, not thrown.
        if (TextUtils.isEmpty(link)) {
            return;
        }
        try {
            Intent intent;
            // An open_outside_web value of 1 sends the link to any app that can view it; any other
            // value, or no style config, uses WebViewActivity with the link and the ad id.
            if (info.getStyle_config() != null && info.getStyle_config().getOpen_outside_web() == 1) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            } else {
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra(WebViewActivity.EXTRA_URL, link);
                intent.putExtra(WebViewActivity.EXTRA_ADID, info.getAdid());
            }
            // NEW_TASK lets the call work from a non-activity context, such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            AdLogger.logException(e);
        }
    }

    /**
     * The default reports onAdClose first and then removes this view from its parent, if it has
     * one; subclasses may override it.
     */
    protected void close() {
        if (interactionListener != null) {
            interactionListener.onAdClose();
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    private void addCloseView() {
        closeView = new TextView(getContext());
        closeView.setText("×");
        closeView.setTextColor(Color.WHITE);
        closeView.setTextSize(14);
        closeView.setGravity(Gravity.CENTER);
        closeView.setBackgroundColor(0x66000000);
        int size = AppUtil.dp2px(getContext(), 20);
        LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.END);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        closeView.setVisibility(canClose ? VISIBLE : GONE);
        addView(closeView, lp);
    }

    /** Small grey "广告" mark for the bottom corner. */
    protected TextView newAdMark() {
        TextView mark = new TextView(getContext());
        mark.setText("广告");
        mark.setTextSize(10);
        mark.setTextColor(Color.WHITE);
        mark.setBackgroundColor(0x66000000);
        int pad = AppUtil.dp2px(getContext(), 3);
        mark.setPadding(pad, 0, pad, 0);
        return mark;
    }

    protected TextView newText(String text, float sizeSp, int color, int maxLines) {
        TextView tv = new TextView(getContext());
        tv.setText(text == null ? "" : text);
        tv.setTextSize(sizeSp);
        tv.setTextColor(color);
        tv.setMaxLines(maxLines);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        return tv;
    }

    /**
     * Empty URLs are skipped and the view keeps what it shows; load errors are only logged, and on
     * success the callback sets the bitmap.
     */
    protected void loadImage(final ImageView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        FeedbackSender.loadBitmap(url, new ImageLoadCallbacks.SuccessCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                view.setImageBitmap(result);
            }
        }, new ImageLoadCallbacks.ErrorCallback() {
            @Override
            public void onError(ImageError error) {
                AdLogger.logException(error);
            }
        }, this);
    }

    protected String firstImage() {
        // Returns null when there is no ad, no image list or an empty list; loadImage then skips
        // loading.
        String[] images = adInfo == null ? null : adInfo.getImglist();
        return images != null && images.length > 0 ? images[0] : null;
    }

    /** Passes the download's progress on to the host's listener. */
    private class DownloadForwarder implements ApkDownloader.ApkDownloadCallback {
        @Override
        public void onDownloadStart(String downId) {
            // Each callback is dropped when the host set no download listener; the field is read
            // at call time, so a listener set later still takes effect.
            if (downloadListener != null) downloadListener.onStart();
        }

        @Override
        public void onDownloadProgress(int progress) {
            if (downloadListener != null) downloadListener.onDownloading(progress);
        }

        @Override
        public void onDownloadPaused() {
            if (downloadListener != null) downloadListener.onDownloadPaused();
        }

        @Override
        public void onDownloadContinue() {
            if (downloadListener != null) downloadListener.onDownloadContinue();
        }

        @Override
        public void onDownloadComplete() {
            if (downloadListener != null) downloadListener.onDownloadComplete();
        }

        @Override
        public void onDownloadFailed() {
            if (downloadListener != null) downloadListener.onDownloadFailed();
        }

        @Override
        public void onInstalled() {
            if (downloadListener != null) downloadListener.onInstalled();
        }
    }
}
