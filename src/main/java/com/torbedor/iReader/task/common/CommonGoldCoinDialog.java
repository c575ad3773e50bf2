/*
 * Shows a reward dialog that states the gold and reputation just earned and offers one more reward
 * through an ad. The constructor builds the summary text and inflates the views. onCreate then
 * runs the video setup or the banner setup, chosen by the type. Each setup decides which of the
 * tip, reward button and ad container stay visible, and loads a bottom banner ad. In video mode a
 * button click plays a rewarded video and reports it through DelayHandler; in banner mode
 * onWindowFocusChanged times how long the user was away after entering the ad and claims the
 * bubble task when that is long enough.
 */
package com.torbedor.iReader.task.common;

import reward.DelayHandler;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowRoundLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.gold2.bean.Extension;
import com.torbedor.iReader.task.gold2.bean.GoldReadEndBubbleTask;
import com.torbedor.iReader.task.gold2.bean.TaskResponseBean;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.torbedor.iReader.task.gold2.listener.ITaskUploadListener;
import com.torbedor.iReader.tools.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

import goldtask.TtsCallback;
import rewardvideo.RewardVideoHelper;

public class CommonGoldCoinDialog extends Dialog implements View.OnClickListener {
    /**
     * Tag passed to every log call in the dialog.
     */
    public static final String GOLD_DIALOG_TAG = "common_gold_dialog";

    /**
     * Host activity, set to null in the dismiss listener so a dismissed dialog no longer holds it.
     */
    private Activity mActivity;
    /**
     * Set only in banner mode; null there means no extra reward is offered, and the focus-based
     * claim in onWindowFocusChanged is skipped.
     */
    private GoldReadEndBubbleTask mBubbleTask = null;

    private View mContentView;
    private TextView mGoldNumTxt;
    private TextView mRewardBtn;
    private ImageView mCloseIv;
    private TextView mTips;
    private FrameLayout mBannerLayout;
    private FrameLayout mAdLayout;
    private LottieAnimationView mLottieAnimationView;


    /**
     * Bottom banner ad created in either mode; it is added to mBannerLayout and removed and
     * destroyed on dismiss.
     */
    private IAdView mBottomAdView;
    /**
     * Time the window lost focus after the banner ad was entered; subtracted from the time at
     * refocus to get the browse duration.
     */
    private long mClickAdTime;
    /**
     * Built once in the constructor from mGoldNum and mRepute, so it does not change afterwards.
     */
    private final CharSequence mGoldNumSummary;
    /**
     * Label shown on the reward button; every analytics event also sends it as reward_button, or
     * "none" while it is empty.
     */
    private String mRewardBtnText;

    /**
     * Created on the first finished video and reused for later reports.
     */
    private DelayHandler mRewardHelper;

    /**
     * Page and module names for analytics, null until setEventParams; an empty module name leaves
     * the position key out of every event.
     */
    private String mPageName;
    private String mModuleName;

    /**
     * Expected to be a CommonType value; any other value runs neither ad setup in onCreate.
     */
    private final int mType;
    private final int mGoldNum;
    private final int mRepute;

    /**
     * Passes a reputation of 0, so the summary shows gold only.
     */
    public CommonGoldCoinDialog(@NonNull Activity context, int type, int goldNum) {
        this(context, type, goldNum, 0);
    }

    public CommonGoldCoinDialog(@NonNull Activity context, int type, int goldNum, int repute) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        mActivity = context;
        mType = type;
        mGoldNum = goldNum;
        mRepute = repute;
        mGoldNumSummary = buildGoldNumSummary();
        // Views are inflated here, but the content view is only attached, and the ads set up, in
        // onCreate.
        initView(context);
    }

    /**
     * 声望 && 金币
     */
    private CharSequence buildGoldNumSummary() {
        // Example: gold 50 and reputation 10 give "50金币 10声望"; gold 0 and reputation 10 give
        // "10声望"; both zero give an empty text.
        StringBuilder summary = new StringBuilder();
        if (mGoldNum > 0) {
            summary.append(mGoldNum).append("金币");
        }

        if (mRepute > 0) {
            // The space is added only after a gold part, so a reputation-only summary has no
            // leading gap.
            if (!TextUtils.isEmpty(summary)) {
                summary.append(" ");
            }
            summary.append(mRepute).append("声望");
        }
        return summary;
    }

    /**
     * Banner广告
     */
    private void initBannerAd() {
        // Looks up task 28 and casts it, so the returned task must be a GoldReadEndBubbleTask or
        // null.
        mBubbleTask = (GoldReadEndBubbleTask) TtsCallback.getInstance().getTask(28);
        // With a task, its show name becomes the button label; without one, the tip and button are
        // hidden because there is nothing to claim.
        if (mBubbleTask != null) {
            mRewardBtnText = mBubbleTask.getShowName();
            mRewardBtn.setText(mRewardBtnText);
        } else {
            mTips.setVisibility(View.GONE);
            mRewardBtn.setVisibility(View.GONE);
        }

        // Here a missing or disabled banner hides the whole ad area, including the tip and button,
        // unlike video mode, which hides only the banner.
        AdProxy mAdProxy = ProxyFactory.createProxy(AdProxy.class);
        if (AdUtil.isShowAd(mAdProxy, "POP_WINDOW")) {
            mBottomAdView = mAdProxy.getAdView(mActivity, new Handler(), "POP_WINDOW");
            if (mBottomAdView != null) {
                // With a task, the ad view is told to set its own banner height and add a touch
                // delegate; without one, the banner container is fixed at 54 dp.
                if (mBubbleTask != null) {
                    Bundle adBundle = new Bundle();
                    adBundle.putString("transact_command", "set_banner_layout_height");
                    adBundle.putBoolean("add_touch_delegate", true);
                    mBottomAdView.transact(adBundle, null);
                } else {
                    ViewGroup.LayoutParams bannerParams = mBannerLayout.getLayoutParams();
                    bannerParams.height = Util.dipToPixel2(54);
                    mBannerLayout.setLayoutParams(bannerParams);
                }
                // The extras carry the dialog's event fields with button set to "banner"; they are
                // attached before the ad loads and before it is added to the container.
                setBannerExtras(mBottomAdView);
                mBottomAdView.loadAd();
                mBannerLayout.addView((View) mBottomAdView);
            } else {
                log(GOLD_DIALOG_TAG, "获取banner广告失败");
                mTips.setVisibility(View.GONE);
                mRewardBtn.setVisibility(View.GONE);
                mAdLayout.setVisibility(View.GONE);
            }
        } else {
            log(GOLD_DIALOG_TAG, "banner广告不展示");
            mTips.setVisibility(View.GONE);
            mRewardBtn.setVisibility(View.GONE);
            mAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 视频广告
     */
    private void initVideoAd() {
        // The listener is set even when no video exists; onClick checks availability again before
        // playing.
        mRewardBtn.setOnClickListener(this);
        // The same position name and the value 100 are used here, for the params, in the click
        // check and in showVideo.
        boolean hasVideo = RewardVideoHelper.isVideoAvailable(RewardVideoHelper.getAdProxy(), "VIDEO_POP_WINDOW", 100);
        if (!hasVideo) {
            log(GOLD_DIALOG_TAG, "没有可以使用的激励视频");
            mTips.setVisibility(View.GONE);
            mRewardBtn.setVisibility(View.GONE);
        } else {
            Bundle bundle = RewardVideoHelper.getVideoParams(RewardVideoHelper.getAdProxy(), "VIDEO_POP_WINDOW", 100);
            // The label comes from the video params; without params a fixed default label is used.
            if (bundle != null) {
                mRewardBtnText = bundle.getString("param_get_text");
            } else {
                mRewardBtnText = "点击这里获取更多金币吧";
                mRewardBtn.setText("");
            }
            mRewardBtn.setText(mRewardBtnText);
            // The video entrance event is sent only when a video is available.
            ADEvent.adEvent2VideoEntrance("VIDEOallwindow");
        }


        AdProxy mAdProxy = ProxyFactory.createProxy(AdProxy.class);
        if (AdUtil.isShowAd(mAdProxy, "POP_WINDOW")) {
            mBottomAdView = mAdProxy.getAdView(mActivity, new Handler(), "POP_WINDOW");
            if (mBottomAdView != null) {
                // When the video button is shown, the ad view sets its own banner height without a
                // touch delegate; otherwise the banner is fixed at 54 dp.
                if (hasVideo) {
                    Bundle adBundle = new Bundle();
                    adBundle.putString("transact_command", "set_banner_layout_height");
                    adBundle.putBoolean("add_touch_delegate", false);
                    mBottomAdView.transact(adBundle, null);
                } else {
                    ViewGroup.LayoutParams bannerParams = mBannerLayout.getLayoutParams();
                    bannerParams.height = Util.dipToPixel2(54);
                    mBannerLayout.setLayoutParams(bannerParams);
                }
                setBannerExtras(mBottomAdView);
                mBottomAdView.loadAd();
                mBannerLayout.addView((View) mBottomAdView);
            } else {
                // Only the banner is hidden here; the reward button may still show.
                log(GOLD_DIALOG_TAG, "获取banner广告失败");
                mBannerLayout.setVisibility(View.GONE);
            }
        } else {
            log(GOLD_DIALOG_TAG, "banner广告不展示");
            mBannerLayout.setVisibility(View.GONE);
        }

        // The container goes only when neither the banner nor the button is visible, for example
        // when ads are off and no video is available.
        if (mBannerLayout.getVisibility() != View.VISIBLE && mRewardBtn.getVisibility() != View.VISIBLE) {
            mAdLayout.setVisibility(View.GONE);
        }
    }

    public void initView(Activity activity) {
        // Inflated with no parent; it becomes the dialog content in onCreate.
        mContentView = View.inflate(activity, R.layout.common_gold_coin_dialog_layout, null);
        NightShadowRoundLinearLayout layout = (NightShadowRoundLinearLayout) mContentView.findViewById(R.id.Id_common_content_layout);
        // 15: all four corners rounded
        layout.setCorners(Util.dipToPixel(APP.getResources(), 12), 15);

        mGoldNumTxt = mContentView.findViewById(R.id.Id_common_gold_num);
        mRewardBtn = mContentView.findViewById(R.id.Id_common_reward_btn);
        mCloseIv = mContentView.findViewById(R.id.Id_common_close);
        mTips = mContentView.findViewById(R.id.Id_common_tips);
        mBannerLayout = mContentView.findViewById(R.id.Id_common_banner_layout);
        mAdLayout = mContentView.findViewById(R.id.Id_common_ad_layout_parent);
        mLottieAnimationView = mContentView.findViewById(R.id.Id_common_animation);

        // A tap outside does not close the dialog; the close icon, the back key and the reward
        // flows dismiss it.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On the reading page the navigation bar is closed again once the dialog goes
                // away.
                if (PluginRely.isReadingPage() && mActivity != null) {
                    SystemBarUtil.closeNavigationBar(mActivity);
                }

                // The ad view is taken out of the container before it is destroyed.
                if (mBannerLayout != null && mBottomAdView != null) {
                    mBannerLayout.removeAllViews();
                    mBottomAdView.onDestroy();
                }
                if (mLottieAnimationView != null) {
                    mLottieAnimationView.cancelAnimation();
                }
                mActivity = null;
                // Resets the flag that show sets, so the two calls always come in pairs.
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the dialog and is logged as a close; returning true consumes the
                // key, so Dialog's own back handling does not also run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    onClickEvent("关闭");
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Quick repeat clicks are ignored but still tracked, so the tracking call runs on both
        // exit paths.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == mCloseIv) {
            dismiss();
            onClickEvent("关闭");
        } else if (v == mRewardBtn && RewardVideoHelper.isVideoAvailable(RewardVideoHelper.getAdProxy(), "VIDEO_POP_WINDOW", 100)) {
            onClickEvent("领取");
            RewardVideoHelper.showVideo(RewardVideoHelper.getAdProxy(), "VIDEO_POP_WINDOW", "VIDEOallwindow", 100, new Callback() {
                @Override
                public void onReply(Bundle outBundle, Object... objects) {
                    // A missing result bundle counts as an unfinished video.
                    boolean isRewardSucc/*视频是否看完*/ = outBundle != null && outBundle.getBoolean("reward_video_result");
                    //如果再赠视频激励用户点击继续任务
                    boolean rewardAgain = outBundle != null && outBundle.getBoolean("param_reward_again");

                    // The setting id goes into the reward report and is empty when there is no
                    // bundle.
                    String settingID = outBundle != null ? outBundle.getString("param_video_setting_id") : "";
                    log("GZGZ_VIDEO", "收到isRewardAgain：" + rewardAgain);
                    // Only a finished video is reported; otherwise a fail event with a fixed
                    // message is sent and the dialog closes.
                    if (isRewardSucc) {
                        //开始领取金币
                        if (mRewardHelper == null) {
                            mRewardHelper = new DelayHandler();
                        }
                        mRewardHelper.reportReward(settingID, "VIDEO_POP_WINDOW", rewardAgain,
                                new DelayHandler.RewardListener() {
                                    @Override
                                    public void onSuccess(VideoReportResponseBean dataBean) {
                                        // Success closes the dialog and logs the gold from the
                                        // response, not mGoldNum.
                                        dismissOnUiThread();
                                        rewardAgainResultEvent("领取", true, null, dataBean.goldNum);
                                        APP.showToast(R.string.video_exchange_gold_success);
                                    }

                                    @Override
                                    public void onFail(int errorCode, String errorMsg) {
                                        dismissOnUiThread();
                                        // An error code of -1 or an empty message gives the
                                        // generic failure toast; otherwise the server message is
                                        // shown.
                                        if (errorCode == -1 || TextUtils.isEmpty(errorMsg)) {
                                            APP.showToast(R.string.video_exchange_gold_fail);
                                        } else {
                                            APP.showToast(errorMsg);
                                        }
                                        rewardAgainResultEvent("领取", false, errorMsg, 0);

                                    }
                                });

                    } else {
                        rewardAgainResultEvent("领取", false, "激励视频观看失败", 0);
                        dismissOnUiThread();
                    }
                }
            });
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 激励dialog关闭
     */
    private void dismissOnUiThread() {
        // Posts dismiss to the UI thread so the video and report callbacks can close the dialog.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    /**
     * Click event; if the JSON cannot be built, the error is printed and no event is sent.
     */
    public void onClickEvent(String btn) {
        try {
            JSONObject json = new JSONObject();
            json.put("page", mPageName);
            json.put("block", "弹窗");
            if (!TextUtils.isEmpty(mModuleName)) {
                json.put("position", mModuleName);
            }
            json.put("content", "广告");
            json.put("reward_type1", "coin");
            // Reports the dialog's gold amount; reputation is not included in any event.
            json.put("reward_amount1", mGoldNum);
            json.put("button", btn);
            json.put("reward_button", TextUtils.isEmpty(mRewardBtnText) ? "none" : mRewardBtnText);
            MineRely.sensorsTrack("click_Window", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches the view built in initView, whose fields the ad setup below relies on.
        setContentView(mContentView);

        mGoldNumTxt.setText(mGoldNumSummary);
        mCloseIv.setOnClickListener(this);
        if (PluginRely.getEnableNight()) {
            Util.setNightModeImageResource(mCloseIv);
        }

        // Dialog calls onCreate on the first show, so the ad setup runs once per dialog.
        if (mType == CommonType.TYPE_VIDEO) {
            initVideoAd();
        } else if (mType == CommonType.TYPE_BANNER) {
            initBannerAd();
        }

    }

    /**
     * 打开弹框埋点
     */
    public void onExposeEvent() {
        // Exposure event with the same fields as the click event but no button.
        try {
            JSONObject json = new JSONObject();
            json.put("page", mPageName);
            json.put("block", "弹窗");
            if (!TextUtils.isEmpty(mModuleName)) {
                json.put("position", mModuleName);
            }
            json.put("content", "广告");
            json.put("reward_type1", "coin");
            json.put("reward_amount1", mGoldNum);
            json.put("reward_button", TextUtils.isEmpty(mRewardBtnText) ? "none" : mRewardBtnText);
            MineRely.sensorsTrack("popup_Window", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show and cleared in the dismiss listener.
        GlobalFieldRely.isShowingGlobalDialog = true;

        //播放动画
        if (mLottieAnimationView != null) {
            mLottieAnimationView.setImageAssetsFolder("lottie_speed_coin");
            mLottieAnimationView.setAnimation(R.raw.ic_speed_get_coin);
            mLottieAnimationView.playAnimation();
        }
        // Sent on every show; on the first show onCreate has already run inside super.show, so
        // reward_button holds the chosen label.
        onExposeEvent();
    }

    /**
     * banner广告点击事件
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only banner mode with a bubble task and an ad the user has entered takes part; every
        // other focus change is ignored.
        if (mType != CommonType.TYPE_BANNER || mBubbleTask == null || mBottomAdView == null || !mBottomAdView.isEnterAd()) {
            return;
        }
        boolean completeTask = false;
        // Losing focus marks the moment the user left for the ad.
        if (!hasFocus) {
            //执行金币任务
            mClickAdTime = Util.getServerTimeOrPhoneTime();
            log(GOLD_DIALOG_TAG, "点击广告离开了弹窗--执行金币任务");
        } else {
            // On return, the ad data is queried; a download-type ad completes the task from the
            // click alone.
            Bundle adBundle = new Bundle();
            adBundle.putString("transact_command", "get_ad_data");
            Bundle retBundle = mBottomAdView.transact(adBundle, null);
            boolean isDownLoad = false;
            if (retBundle != null) {
                isDownLoad = retBundle.getBoolean("is_download_type", false);
                if (isDownLoad) {
                    completeTask = true;
                    log(GOLD_DIALOG_TAG, "下载类型，只要点击就算完成任务");
                }
            }

            // Example: a threshold of 10000 ms, leaving at 1000 and returning at 8000 gives 7000,
            // which is too short; with no extension the threshold stays 0.
            if (!isDownLoad) {
                long time = Util.getServerTimeOrPhoneTime() - mClickAdTime;
                int taskConditionTime = 0;
                Extension extension = mBubbleTask.getExtension();
                if (extension != null) {
                    taskConditionTime = extension.getTime();
                    log(GOLD_DIALOG_TAG, "后台配置观看激励视频时间(ms)：" + taskConditionTime);
                }
                log(GOLD_DIALOG_TAG, "点击广告，浏览时长为：" + time);
                completeTask = time >= taskConditionTime;
            }

            if (completeTask) {
                log(GOLD_DIALOG_TAG, "返回--完成了金币任务");
                // Claims the task award with the argument "99". Success with data shows a toast,
                // logs the returned coins and closes the dialog; failure only shows a toast and
                // logs, so the dialog stays open.
                PluginRely.notifyComplete(mBubbleTask.getTaskAward(), new ITaskUploadListener() {
                    @Override
                    public void onUploadFinish(TaskResponseBean data) {
                        if (data != null) {
                            APP.showToast(R.string.video_exchange_gold_success);
                            rewardAgainResultEvent("banner", true, null, data.coin);
                        }
                        dismissOnUiThread();
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if (errorCode == -1 || TextUtils.isEmpty(errorMsg)) {
                            APP.showToast(R.string.video_exchange_gold_fail);
                        } else {
                            APP.showToast(errorMsg);
                        }
                        rewardAgainResultEvent("banner", false, errorMsg, 0);
                    }
                }, "99");
            } else {
                log(GOLD_DIALOG_TAG, "返回--没有完成金币任务-时间不够");
                // The ad view's clicked status is set to false, and a toast and a fail event
                // follow; the dialog stays open.
                Bundle bundle = new Bundle();
                bundle.putString("transact_command", "command_set_clicked_ad_status");
                bundle.putBoolean("param_click_ad_status", false);
                mBottomAdView.transact(bundle, null);
                APP.showToast(R.string.banner_browser_fail);
                rewardAgainResultEvent("banner", false, "浏览时间未达到要求", 0);
            }
        }
    }

    /**
     * Result event sent as popup_Toast with block "toast". gold is the amount granted, 0 on every
     * failure, and err_msg is added only when it is not empty.
     */
    public void rewardAgainResultEvent(String action, boolean result, String errorMsg, int gold) {
        try {
            JSONObject json = new JSONObject();
            json.put("page", mPageName);
            json.put("block", "toast");
            if (!TextUtils.isEmpty(mModuleName)) {
                json.put("position", mModuleName);
            }
            json.put("content", "广告");
            json.put("reward_type1", "coin");
            json.put("reward_amount1", gold);
            json.put("button", action);
            json.put("reward_button", TextUtils.isEmpty(mRewardBtnText) ? "none" : mRewardBtnText);
            json.put("result", result ? "success" : "fail");
            if (!TextUtils.isEmpty(errorMsg)) {
                json.put("err_msg", errorMsg);
            }
            MineRely.sensorsTrack("popup_Toast", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置广告底部要用
     *
     * @param adView
     */
    private void setBannerExtras(IAdView adView) {
        // A null ad view gets no extras.
        if (adView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // If building the JSON fails, the bundle is still passed to the ad view, possibly without
        // its keys.
        try {
            JSONObject object = new JSONObject();
            object.put("page", mPageName);
            object.put("block", "弹窗");
            if (!TextUtils.isEmpty(mModuleName)) {
                object.put("position", mModuleName);
            }
            object.put("content", "广告");
            object.put("reward_type1", "coin");
            object.put("reward_amount1", mGoldNum);
            object.put("button", "banner");
            object.put("reward_button", TextUtils.isEmpty(mRewardBtnText) ? "none" : mRewardBtnText);
            bundle.putString("event_param_data", object.toString());
            bundle.putString("source", "client_POP_WINDOW");
        } catch (Exception e) {
            e.printStackTrace();
        }
        adView.setExtras(bundle);
    }

    /**
     * Only stores the names; it must come before show for the exposure event to carry them.
     */
    public void setEventParams(String pageName, String moduleName) {
        mPageName = pageName;
        mModuleName = moduleName;
    }

    private void log(String tag, String msg) {
    }


    /**
     * Limits the type argument to these two values for lint checks; with SOURCE retention, nothing
     * is kept at runtime.
     */
    @IntDef({CommonType.TYPE_VIDEO, CommonType.TYPE_BANNER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CommonType {
        int TYPE_VIDEO = 0;
        int TYPE_BANNER = 1;
    }
}
