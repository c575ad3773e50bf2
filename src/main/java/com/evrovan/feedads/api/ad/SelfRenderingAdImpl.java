/*
 * Serves one native ad. It exposes the ad's content, wires click handling on views the caller
 * supplies, opens landing pages or starts APK downloads, and sends show and click tracking URLs.
 * Show reporting begins in registerViewForInteraction. For a SGSelfRenderingContainer, that method
 * hands the container a ViewStatusListener, whose runnables read and write this object's counter,
 * covered, attached, status and tracking flags through the static accessors and then call
 * onAdShow. onAdShow throttles reports with a main-looper handler message that lasts two seconds.
 * Download progress from ApkDownloader is forwarded to the app's download listener and mirrored on
 * the video view's button text.
 */
package com.evrovan.feedads.api.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.feedads.adpage.WebViewActivity;
import com.evrovan.feedads.api.manager.AdManager;
import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGAppDownloadListener;
import com.evrovan.feedads.api.opensdk.SGAppDownloadStatus;
import com.evrovan.feedads.api.opensdk.SGSelfRenderingContainer;
import com.evrovan.feedads.api.opensdk.SGSelfRenderingData;
import com.evrovan.feedads.api.opensdk.SGVideoAdListener;
import com.evrovan.feedads.api.opensdk.SGVideoPreloadListener;
import com.evrovan.feedads.api.opensdk.VideoOption;
import com.evrovan.feedads.api.view.SogouVideoView;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.request.DomainConfig;
import com.evrovan.feedads.data.request.TrackingRequest;
import com.evrovan.feedads.download.ApkDownloader;
import com.evrovan.feedads.download.TaskManager;
import com.evrovan.feedads.touch.TouchRecord;
import com.evrovan.feedads.util.AdLogger;
import com.evrovan.feedads.util.AppUtil;
import com.evrovan.feedads.util.LogoProvider;
import com.evrovan.feedads.util.VideoCacheHelper;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.List;

public class SelfRenderingAdImpl implements SGSelfRenderingData, SGSelfRenderingData.AdInteractionListener, ApkDownloader.ApkDownloadCallback {

    private Context context;

    private AdInfo adInfo;

    private SogouVideoView videoView;

    private SGAppDownloadListener downloadListener;

    private SGVideoAdListener videoAdListener;

    private ApkDownloader downloadUtil;

    private VideoOption videoOption;

    /**
     * Set by registerViewForInteraction and cleared by destroy. Every forwarding callback checks
     * it for null, so events that happen before registration or after destroy are dropped.
     */
    private SGSelfRenderingData.AdInteractionListener adInteractionListener;

    // 容器回调的计数器
    private int counter = 0;

    // 上一次检测时广告视图是否被遮挡
    private boolean onViewCoveredInvoke = false;

    // 首次检测未被遮挡时置为true
    private boolean attached = false;

    /**
     * Container lifecycle state written by ViewStatusListener. ExposureRunnable reports a show
     * only while this is ATTACHED.
     */
    private SGSelfRenderingContainer.ContainerStatus status = SGSelfRenderingContainer.ContainerStatus.INIT;
    /**
     * Last visibility flag received from onExposureChanged. It starts true, so a first
     * visible=true call reports nothing; only a change from false to true reports a show.
     */
    private boolean trackingEnable = true;

    /**
     * Makes onAdExposure fire at most once per instance, while impressions can be sent again after
     * each throttle window.
     */
    private boolean hasDoneExposure = false;
    /**
     * Code of the empty message whose pending presence in handler marks the two-second window
     * after a reported show.
     */
    private int mExposureDoneMessageCode = 1;

    /**
     * A downloader task is obtained only for ads with a download url; the uses of downloadUtil
     * below check getDurl first, except getVideoView, which passes it to the video view either
     * way. The last argument is true when getClose_continue returns 0.
     */
    public SelfRenderingAdImpl(Context context, AdInfo adInfo, VideoOption videoOption) {
        this.adInfo = adInfo;
        this.videoOption = videoOption;
        this.context = context;
        if (!TextUtils.isEmpty(adInfo.getDurl())) {
            downloadUtil = TaskManager.getInstance().obtainTask(context, this, adInfo.getApkName(), adInfo.getAccount_source(), adInfo.getDownload_config().getClose_continue() == 0);
        }
    }

    /**
     * These static accessors let the runnables and ViewStatusListener in this package read and
     * write per-ad tracking state. Each setter returns the value it stored.
     */
    public static int setCounter(SelfRenderingAdImpl ad, int counter) {
        ad.counter = counter;
        return counter;
    }

    public static int getCounter(SelfRenderingAdImpl ad) {
        return ad.counter;
    }

    public static SGSelfRenderingContainer.ContainerStatus getStatus(SelfRenderingAdImpl ad) {
        return ad.status;
    }

    public static SGSelfRenderingContainer.ContainerStatus setStatus(SelfRenderingAdImpl ad, SGSelfRenderingContainer.ContainerStatus status) {
        ad.status = status;
        return status;
    }

    /**
     * Returns the covered flag saved by the previous check, so true here means the view was
     * covered at the last check.
     */
    public static boolean isExposed(SelfRenderingAdImpl ad) {
        return ad.onViewCoveredInvoke;
    }

    public static boolean setExposed(SelfRenderingAdImpl ad, boolean covered) {
        ad.onViewCoveredInvoke = covered;
        return covered;
    }

    public static boolean isAttached(SelfRenderingAdImpl ad) {
        return ad.attached;
    }

    public static boolean setAttached(SelfRenderingAdImpl ad, boolean attached) {
        ad.attached = attached;
        return attached;
    }

    public static boolean isTrackingEnabled(SelfRenderingAdImpl ad) {
        return ad.trackingEnable;
    }

    public static boolean setTrackingEnabled(SelfRenderingAdImpl ad, boolean trackingEnable) {
        ad.trackingEnable = trackingEnable;
        return trackingEnable;
    }

    /**
     * Releases the video first, then sends onAdClose while the listener is still set; clearing the
     * listener earlier would drop the close event. No callbacks are forwarded after this.
     */
    @Override
    public void destroy() {
        if (videoView != null) {
            videoView.release();
        }
        onAdClose();
        adInteractionListener = null;
    }

    private void sendImpFeedback() {
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getIurl())) {
            AdLogger.log("send imp feedback.");
            TrackingRequest.send(adInfo.getIurl());
        }
    }

    private void sendClickFeedback() {
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getCurl())) {
            AdLogger.log("send click feedback.");
            TrackingRequest.send(adInfo.getCurl());
        }
    }

    /**
     * Builds the query suffix from the shared touch record. Zero touch coordinates only log a hint
     * and are still sent, and a zero max delta becomes 9999. Example: ml=1, mc=2, actionTime=120,
     * delta 0, down (10,20) and up (12,22) on a 1080x1920 screen give
     * &ml=1&mc=2&ma=120,9999,10,20,12,22,1080,1920.
     */
    private String buildAdParams() {
        StringBuffer stringBuffer = new StringBuffer();
        TouchRecord touchRecord = AdManager.getInstance().touchRecord;

        if (touchRecord.downX == 0 && touchRecord.downY == 0) {
            AdLogger.log("请检测是否正常调用onTouch");
        }

        if (touchRecord.upX == 0 && touchRecord.upY == 0) {
            AdLogger.log("请检测是否正常调用onTouch");
        }

        int actionMaxDelta = touchRecord.actionMaxDelta;
        if (actionMaxDelta == 0) {
            actionMaxDelta = 9999;
        }

        stringBuffer.append(String.format("&ml=%d&mc=%d&ma=%d,%d,%d,%d,%d,%d,%d,%d",
                touchRecord.ml,
                touchRecord.mc,
                touchRecord.actionTime,
                actionMaxDelta,
                touchRecord.downX,
                touchRecord.downY,
                touchRecord.upX,
                touchRecord.upY,
                AppUtil.getScreenWidth(context),
                AppUtil.getScreenHeight(context)));
        return stringBuffer.toString();
    }

    /**
     * Handles a download click. It notifies onAdClickDownLoad, sends click tracking, then builds
     * the link with touch parameters. The link request and the downloader run only when a download
     * url exists. The downloader acts on adView, which stays null until registerViewForInteraction
     * runs. Any exception is logged and swallowed, so the click never propagates an error to the
     * host.
     */
    public void startDownload() {
        try {
            onAdClickDownLoad();
            String linkUrl = adInfo.getLink();
            sendClickFeedback();
            // When there is no link, a fixed host chosen by the domain type is used, so the touch
            // parameters are still sent.
            if (TextUtils.isEmpty(linkUrl)) {
                if (DomainConfig.getInstance().getDomainType() == 0) {
                    linkUrl = "wap.evrovan.com";
                } else {
                    linkUrl = "wap.sogo.com";
                }
            }
            String url = String.format("%s%s", linkUrl, buildAdParams());
            if (!TextUtils.isEmpty(adInfo.getDurl())) {
                if (!TextUtils.isEmpty(url)) {
                    TrackingRequest.send(url);
                }
                downloadUtil.setPackageName(adInfo.getApkName());
                downloadUtil.setTargetUrl(adInfo.getDurl());
                downloadUtil.handleDownloadClick(adView, adInfo);
            }

        } catch (Exception e) {
            AdLogger.logException(e);
            AdLogger.logError(e);
        }
    }

    @Override
    public String getClient() {
        return adInfo.getClient();
    }

    @Override
    public String getHeadImg() {
        return adInfo.getThumb_img();
    }

    @Override
    public String[] getImgList() {
        return adInfo.getImglist();
    }

    @Override
    public Bitmap getLogo(Context context) {
        return LogoProvider.getInstance().getLogo(context);
    }

    @Override
    public SGAppDownloadStatus getSGAppDownloadStatus() {
        // Ads without a download url report ISNOTDOWNLOADAD without touching downloadUtil, which
        // was never created for them.
        if (TextUtils.isEmpty(adInfo.getDurl())) return SGAppDownloadStatus.ISNOTDOWNLOADAD;
        return downloadUtil.getStatus();
    }

    @Override
    public int getTemplateId() {
        return adInfo.getTemplateid();
    }

    @Override
    public String getTitle() {
        return adInfo.getTitle();
    }

    /**
     * Creates the video view lazily on the first call and returns the same instance afterwards.
     * Returns null when the ad has no video url or when construction throws. A video listener set
     * before this call is applied here; later ones go through setSGVideoAdListener.
     */
    @Override
    public View getVideoView() {
        if (TextUtils.isEmpty(adInfo.getVurl())) {
            return null;
        }
        try {
            if (videoView == null) {
                videoView = new SogouVideoView(context);
                videoView.setEasyPlay(true);
                videoView.setVideoOption(videoOption);
                videoView.setAdListener(AdManager.getInstance());
                // Video clicks and download-button clicks are routed to the same interaction
                // callbacks used for clicks on registered views.
                videoView.setSogouViewListener(new SogouVideoView.VideoViewListener() {
                    @Override
                    public void onVideoClick() {
                        onAdClick();
                    }

                    @Override
                    public void onDownloadClick() {
                        onAdClickDownLoad();
                    }
                });
                if (videoAdListener != null) {
                    videoView.setSgVideoAdListener(videoAdListener);
                }
                if (!TextUtils.isEmpty(adInfo.getDurl())) {
                    downloadUtil.setTargetUrl(adInfo.getDurl());
                    downloadUtil.setPackageName(adInfo.getApkName());
                }
                videoView.setDownLoadApkUtil(downloadUtil);
                videoView.setAdData(adInfo);
            }
            return videoView;
        } catch (Exception e) {
            AdLogger.logError(e);
            return null;
        }


    }

    @Override
    public boolean isDownLoadAd() {
        return !TextUtils.isEmpty(adInfo.getDurl());
    }

    @Override
    public void onAdClick() {
        if (adInteractionListener != null) {
            adInteractionListener.onAdClick();
        }
    }

    @Override
    public void onAdClickDownLoad() {
        if (adInteractionListener != null) {
            adInteractionListener.onAdClickDownLoad();
        }
    }

    @Override
    public void onAdClose() {
        if (adInteractionListener != null) {
            adInteractionListener.onAdClose();
        }
    }

    @Override
    public void onAdError(SGAdError code) {
        if (adInteractionListener != null) {
            adInteractionListener.onAdError(code);
        }
    }

    @Override
    public void onAdExposure() {
        if (adInteractionListener != null) {
            adInteractionListener.onAdExposure();
        }

    }

    /**
     * Called from registerViewForInteraction and from the visibility runnables. While a throttle
     * message is pending, calls are ignored. Otherwise it fires onAdExposure once per instance,
     * sends the impression url and onAdShow, then arms the window. Example: shows at 0 s and 1.5 s
     * send one impression, and a show at 2.1 s sends a second one without onAdExposure.
     */
    @Override
    public void onAdShow() {
        // 2秒内不重复上报展示
        if (!handler.hasMessages(mExposureDoneMessageCode)) {
            if (!hasDoneExposure) {
                hasDoneExposure = true;
                onAdExposure();
            }
            sendImpFeedback();
            if (adInteractionListener != null) {
                adInteractionListener.onAdShow();
            }
            // The message has no handling of its own; it exists only so hasMessages can report the
            // window, and it leaves the queue after 2000 ms.
            handler.sendEmptyMessageDelayed(mExposureDoneMessageCode, 2000);
        }
    }

    @Override
    public void pauseVideo() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * No callback runs when there is no video url. On success, the cached result is stored in the
     * ad before the listener is told, and the listener must be non-null.
     */
    @Override
    public void preloadSGVideo(final SGVideoPreloadListener listener) {
        if (TextUtils.isEmpty(adInfo.getVurl())) {
            return;
        }
        VideoCacheHelper.cacheVideo(context, adInfo.getVurl(), new VideoCacheHelper.VideoCacheCallback() {
            @Override
            public void onCacheSuccess(String result) {
                adInfo.setVideo_url(result);
                listener.onVideoCached();
            }

            @Override
            public void onCacheFailed(Exception e) {
                listener.onVideoCachedFailed();
            }
        });
    }

    private View adView = null;

    /**
     * Stores the listener and root view before any show check, so onAdShow and startDownload can
     * use them. A container gets an immediate coverage check plus a ViewStatusListener for later
     * checks. Any other ViewGroup reports a show at once, and a plain View reports none here.
     */
    @Override
    public void registerViewForInteraction(View view, List<View> clickViews, List<View> creativeViews, final SGSelfRenderingData.AdInteractionListener listener) {
        adInteractionListener = listener;
        adView = view;
        if (adView instanceof SGSelfRenderingContainer) {
            if (!isViewCovered(adView)) {
                onAdShow();
            }
            ((SGSelfRenderingContainer) adView).setViewStatusListener(new ViewStatusListener(this, adView));
        } else if (adView instanceof ViewGroup) {
            onAdShow();
        }

        // With no click views, the root view opens the landing page; otherwise only the listed
        // views do, and the root gets no click listener.
        if (clickViews == null || clickViews.size() == 0) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    openLandingPage();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            for (View v : clickViews) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        openLandingPage();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        // Creative views start a download when the ad has a download url and open the landing page
        // otherwise. Because this listener is set last, it replaces the click-view listener on any
        // view that appears in both lists.
        if (creativeViews == null || creativeViews.size() == 0) {
            return;
        } else {
            for (View v : creativeViews) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(adInfo.getDurl())) {
                            openLandingPage();
                        } else {
                            startDownload();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }

    /**
     * Treats the view as covered if it is not VISIBLE, is not fully on screen (its visible rect is
     * smaller than its measured size), has a non-VISIBLE ancestor, or has a sibling drawn after
     * it, at any ancestor level, that fully contains its rect. Partial overlap never counts.
     * Example: a 100x100 view at (0,0) under an opaque sibling spanning (0,0)-(200,200) is
     * covered; under one spanning (50,0)-(200,200) it is not.
     */
    public boolean isViewCovered(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return true;
        }
        Rect currentViewRect = new Rect();
        boolean partVisible = view.getGlobalVisibleRect(currentViewRect);
        boolean heightVisible = (currentViewRect.bottom - currentViewRect.top) >= view.getMeasuredHeight();
        boolean widthVisible = (currentViewRect.right - currentViewRect.left) >= view.getMeasuredWidth();

        if (!(partVisible && heightVisible && widthVisible)) {
            return true;
        }
        View tmp = view;
        // Walks up to the root and, at each level, checks only the children after tmp, since later
        // children are drawn on top.
        while (tmp.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) tmp.getParent();
            if (parent.getVisibility() != View.VISIBLE) {
                return true;
            }
            int currentIndex = indexOfChild(tmp, parent);
            for (int i = currentIndex + 1; i < parent.getChildCount(); i++) {
                Rect viewRect = new Rect();
                view.getGlobalVisibleRect(viewRect);
                View shadowView = parent.getChildAt(i);
                // Sibling ViewGroups that have children are judged by their descendants, not by
                // their own bounds.
                if (shadowView instanceof ViewGroup && ((ViewGroup) shadowView).getChildCount() > 0) {
                    if (isCoveredByChild(((ViewGroup) shadowView), view)) {
                        return true;
                    }
                } else if (shadowView instanceof ViewGroup && shadowView.getBackground() == null) {
                    // Skips siblings that cannot hide the view: empty groups with no background,
                    // color backgrounds with alpha below 255, and views that are not VISIBLE.
                    continue;
                } else if (shadowView.getBackground() != null
                        && shadowView.getBackground() instanceof ColorDrawable
                        && ((ColorDrawable) shadowView.getBackground()).getAlpha() != 255) {
                    continue;
                } else if (shadowView.getVisibility() != View.VISIBLE) {
                    continue;
                } else {
                    Rect shadowRect = new Rect();

                    shadowView.getGlobalVisibleRect(shadowRect);

                    // Only full containment of the view's rect counts as covered.
                    if (shadowRect.left <= viewRect.left && shadowRect.right >= viewRect.right
                            && shadowRect.top <= viewRect.top && shadowRect.bottom >= viewRect.bottom) {

                        return true;
                    }
                }
            }
            tmp = parent;
        }

        return false;
    }

    /**
     * Applies the same sibling checks to a group's children. The first child that is itself a
     * non-empty group decides the result through recursion and ends the loop, so later children
     * are not examined.
     */
    private boolean isCoveredByChild(ViewGroup group, View view) {
        for (int i = 0; i < group.getChildCount(); i++) {
            Rect viewRect = new Rect();
            view.getGlobalVisibleRect(viewRect);
            View shadowView = group.getChildAt(i);
            if (shadowView instanceof ViewGroup && ((ViewGroup) shadowView).getChildCount() > 0) {
                return isCoveredByChild((ViewGroup) shadowView, view);
            } else if (shadowView instanceof ViewGroup && shadowView.getBackground() == null) {
                continue;
            } else if (shadowView.getBackground() != null
                    && shadowView.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) shadowView.getBackground()).getAlpha() != 255) {
                continue;
            } else if (shadowView.getVisibility() != View.VISIBLE) {
                continue;
            } else {
                Rect shadowRect = new Rect();

                shadowView.getGlobalVisibleRect(shadowRect);

                if (shadowRect.left <= viewRect.left && shadowRect.right >= viewRect.right
                        && shadowRect.top <= viewRect.top && shadowRect.bottom >= viewRect.bottom) {

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the child count when v is not found, which makes the caller's sibling loop run zero
     * times.
     */
    private int indexOfChild(View v, ViewGroup parent) {
        int i;
        for (i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) == v) {
                return i;
            }
        }
        return i;

    }


    @Override
    public void resumeVideo() {
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    public void setSGAppDownloadListener(SGAppDownloadListener listener) {
        downloadListener = listener;
    }

    /**
     * The listener is kept for a video view created later. An existing video view gets it only
     * when the ad has a video url and template id 105 or 205.
     */
    @Override
    public void setSGVideoAdListener(SGVideoAdListener listener) {
        videoAdListener = listener;
        if (videoView != null && !TextUtils.isEmpty(adInfo.getVurl()) && (adInfo.getTemplateid() == 105 || adInfo.getTemplateid() == 205)) {
            videoView.setSgVideoAdListener(listener);
        }
    }

    @Override
    public void startPlayVideo() {
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    public void onDownloadFailed() {
        if (downloadListener != null) {
            downloadListener.onDownloadFailed();
        }
    }

    /**
     * Forwards to the app listener and updates the video button text; the other download callbacks
     * below follow the same pattern.
     */
    @Override
    public void onInstalled() {
        if (downloadListener != null) {
            downloadListener.onInstalled();
        }
        if (videoView != null) {
            videoView.setDownloadText("立即打开");
        }
    }


    /**
     * When getDirect_result is 1 and a download url exists, a click goes straight to
     * startDownload, so only onAdClickDownLoad fires. Otherwise it reports onAdClick and click
     * tracking, appends touch parameters to the link, and opens it in WebViewActivity when
     * getOpen_outside_web is 0, or in an external ACTION_VIEW handler otherwise.
     */
    public void openLandingPage() {
        try {
            if (adInfo.getDownload_config() != null && adInfo.getDownload_config().getDirect_result() == 1 && !TextUtils.isEmpty(adInfo.getDurl())) {
                startDownload();
                return;
            }
            onAdClick();
            String linkUrl = adInfo.getLink();
            sendClickFeedback();
            if (TextUtils.isEmpty(linkUrl)) {
                if (DomainConfig.getInstance().getDomainType() == 0) {
                    linkUrl = "wap.evrovan.com";
                } else {
                    linkUrl = "wap.sogo.com";
                }
            }

            String url = String.format("%s%s", linkUrl, buildAdParams());

            if (adInfo.getStyle_config().getOpen_outside_web() == 0) {

                Intent intent = new Intent(context, WebViewActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", url);
                intent.putExtra("adid", adInfo.getAdid());
                context.startActivity(intent);

            } else {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }

        } catch (Exception e) {
            // Failures such as no app handling the url are logged, not thrown.
            AdLogger.logException(e);
            AdLogger.logError(e);
        }
    }

    @Override
    public void onDownloadContinue() {
        if (downloadListener != null) {
            downloadListener.onDownloadContinue();
        }
    }

    @Override
    public void onDownloadComplete() {
        if (downloadListener != null) {
            downloadListener.onDownloadComplete();
        }
        if (videoView != null) {
            videoView.setDownloadText("立即安装");
        }
    }

    /**
     * Example: progress 42 sets the button text to 已下载42%.
     */
    @Override
    public void onDownloadProgress(int progress) {
        if (downloadListener != null) {
            downloadListener.onDownloading(progress);
        }
        if (videoView != null) {
            videoView.setDownloadText("已下载" + progress + "%");
        }
    }

    @Override
    public void onDownloadStart(String url) {
        if (downloadListener != null) {
            downloadListener.onStart();
        }
    }

    @Override
    public void onDownloadPaused() {
        if (downloadListener != null) {
            downloadListener.onDownloadPaused();
        }
        if (videoView != null) {
            videoView.setDownloadText("继续下载");
        }
    }

    /**
     * Main-looper handler used only as a timer by onAdShow. Although it is declared last, it is
     * initialized with the other fields before the constructor body runs, so it exists before any
     * show is reported.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
