/*
 * Renders the lock panel shown over a locked chapter and offers several ways to unlock it: an ad
 * wall, a rewarded video, gold coins, a VIP entry, or a short-path VIP purchase with two
 * recharge-type checkboxes. bindOrder fills the texts and visibility from the order's LockInfo,
 * then asks AdUtil whether the video-side and gold-side ad wall entries should show. Each reply is
 * moved onto the main thread, where it sets the show flags and the judged flags and then runs the
 * optional callback. onChapterExpose reports exposure only after the matching judgement has
 * arrived, and only once until onHide clears the guards or a new judgement changes the layout.
 * Clicks go to the UnlockActionListener, and updateTheme recolours everything for day or night.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderRechargeBean;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.ReadUnlockManager;
import com.torbedor.iReader.read.ui.manager.AdPositionManager;
import com.torbedor.iReader.read.util.ReadThemeUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;

/**
 * Implements OrderViewHolder so the reader can drive exposure, hiding and theming through one
 * interface, and listens to its own buttons and checkboxes.
 */
public class UnlockOrderView extends ConstraintLayout implements View.OnClickListener, OrderViewHolder {
    /**
     * Holds the last non-null order given to bindOrder; a null argument keeps the previous order,
     * so clicks still act on it.
     */
    private ReadOrder order;
    private UnlockActionListener actionListener;
    /**
     * Runs after each video or gold ad wall judgement completes. On the branches that need no
     * judgement it runs synchronously inside bindOrder; otherwise it runs later on the main
     * thread.
     */
    private Runnable callback;

    private Group wallGroup;
    private TextView openWallBtn;
    private TextView wallTitle;
    private TextView wallDesc;

    private Group videoGroup;
    private TextView openVideoBtn;
    private TextView videoTitle;
    private TextView videoDesc;

    private ImageView lockIcon;
    private TextView lockTitle;
    private TextView lockDesc;

    private Group goldGroup;
    private TextView goldTitle;
    private TextView goldDesc;

    private TextView goldBtn;
    private Group vipGroup;
    private TextView vipTitle;
    private TextView vipDesc;
    private TextView vipBtn;
    private Group shortPathGroup;
    private TextView shortPathTitle;
    private TextView shortPathDesc;
    private TextView shortPathBtn;
    private TextView shortPathLeftCheck;
    private TextView shortPathRightCheck;

    private View topShadowView;
    private View bottomShadowView;

    /**
     * Holds the result of the latest video-side judgement. When the wall is hidden, isShowVideo is
     * forced to true, so at least one of the two entries is always offered.
     */
    private boolean showUnlockAdWall;
    private boolean showGoldAdWall;
    private boolean isShowVideo;
    /**
     * Becomes true once the video-side judgement has finished, and exposeUnlock stays silent until
     * then so the reported style matches the screen; goldJudged plays the same role for the gold
     * side.
     */
    private boolean isCallBackJudgeShowAdWall;
    private boolean goldJudged;
    /**
     * Once-per-showing guards for exposure events. onHide resets both, and hasUnlockExpose is also
     * reset when a judgement changes which entries are shown, so the new layout is reported again.
     */
    private volatile boolean hasUnlockExpose;
    private boolean hasExposedAdWall;
    /**
     * Snapshot of the show flags taken before each judgement, compared afterwards to detect a
     * layout change.
     */
    private boolean lastShowUnlockAdWall;
    private boolean lastIsShowVideo;
    /**
     * Read from the gold judgement reply (false on a null bundle) and passed to
     * ADEvent.getRewardType when the unlock ad wall entrance is exposed.
     */
    private boolean adWallRewardByCounts;
    /**
     * Reply bundles are stored only when the judgement said show, and onClick hands them to the
     * listener.
     */
    private Bundle adWallBundle;
    private Bundle goldAdWallBundle;
    /**
     * Static, so every instance shares it. Each accepted click resets it to 0, and only a
     * video-unlock click sets it from lockInfo.lockNum; getLockNum exposes the value.
     */
    private static int lockNum = 0; // 解锁章节数量

    // 广告事件样式：1 广告墙与视频同时展示，2 仅展示其一
    private int adEventStyle = 2;

    /**
     * Reports exposure of the unlock position to analytics and to the ad event layer. It also
     * marks ReadUnlockManager as exposed. Repeated calls while the panel stays visible produce one
     * report, because hasUnlockExpose is set before any event is sent.
     */
    private void exposeUnlock(final int trigger, final int chapterId) {
        logAdWallState("exposeUnlock");
        if (!isCallBackJudgeShowAdWall) {
            return;
        }

        if (hasUnlockExpose) {
            return;
        }

        hasUnlockExpose = true;
        ReadUnlockManager.getInstance().setUnlockExposed(true);
        // The group label is filled under the same condition bindOrder uses to show the short-path
        // VIP row: a non-empty VIP list and at least two recharge types.
        String vip_order_task_ab_group = "";
        if (order != null && order.lockInfo != null && !Util.isEmpty(order.lockInfo.mVipOrderList) && !Util.isEmpty(order.lockInfo.mRechargeTypeList) && order.lockInfo.mRechargeTypeList.size() >= 2) {
            vip_order_task_ab_group = "内容解锁小会员";
        }
        // Both the tracked chapter and the ad position lookup use chapterId + 1; for example, id 4
        // is reported and looked up as 5.
        SensorsDataHelper.trackGetUnlockAd("内容解锁广告位曝光", String.valueOf(trigger), chapterId + 1, AdPositionManager.getInstance().getAdPosition(chapterId + 1), vip_order_task_ab_group);
        // With both wall and video shown, both entrances are reported with style 1; otherwise only
        // the shown entrance is reported with style 2. The final else is the video-only case,
        // since a hidden wall forces isShowVideo to true.
        if (showUnlockAdWall && isShowVideo) {
            EventBuild event = EventBuild.createEventBuild();
            event.set_entrance("VIDEOUNLOCKAND_GGQ");
            event.set_reward_type(ADEvent.getRewardType(adWallRewardByCounts));
            event.set_style1(String.valueOf(1));
            ADEvent.adEvent2AdWallEntrance(event);

            event = EventBuild.createEventBuild();
            event.set_entrance("VIDEOUNLOCKAND");
            event.set_style1(String.valueOf(1));
            ADEvent.adEvent2VideoEntrance(event);
        } else if (showUnlockAdWall) {
            EventBuild event = EventBuild.createEventBuild();
            event.set_entrance("VIDEOUNLOCKAND_GGQ");
            event.set_reward_type(ADEvent.getRewardType(adWallRewardByCounts));
            event.set_style1(String.valueOf(2));
            ADEvent.adEvent2AdWallEntrance(event);
        } else {
            EventBuild event = EventBuild.createEventBuild();
            event.set_entrance("VIDEOUNLOCKAND");
            event.set_style1(String.valueOf(2));
            ADEvent.adEvent2VideoEntrance(event);
        }

    }

    /**
     * Reports the gold ad wall entrance once per showing, and only after the gold judgement. If
     * the judgement hid the wall, the guard is still set, so nothing is sent until onHide clears
     * it.
     */
    private void exposeAdWall(final int trigger, int curChapterId) {
        if (!goldJudged) {
            return;
        }

        if (hasExposedAdWall) {
            return;
        }
        hasExposedAdWall = true;
        if (showGoldAdWall) {
            ADEvent.adEvent2AdWallEntrance("GGQGOLDUNLOCK");
        }
    }

    /**
     * Inflates and wires the children right away, so every view field is non-null before bindOrder
     * or updateTheme is called.
     */
    public UnlockOrderView(@NonNull Context context) {
        super(context);
        initChildView(context);
    }

    /**
     * Set this before bindOrder to hear about every judgement, because the synchronous branches
     * run the callback inside bindOrder itself.
     */
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public void setActionListener(UnlockActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Binds the price tip first, then the video side, then gold and VIP. The video judgement reply
     * may later overwrite or hide lockDesc with an ad-wall-specific tip. The callback can run
     * twice per bind: once for video, and once more for gold when goldNum is positive.
     */
    public void bindOrder(ReadOrder order) {
        if (order != null) {
            this.order = order;
        }
        if (order != null && order.lockInfo != null) {
            LockInfo lockInfo = order.lockInfo;
            // An empty price or the string "0" hides the price tip.
            if (TextUtils.isEmpty(lockInfo.bookPrice) || "0".equals(lockInfo.bookPrice)) {
                lockDesc.setVisibility(GONE);
            } else {
                lockDesc.setVisibility(VISIBLE);
                lockDesc.setText(String.format(APP.getString(R.string.lock_order_price_tips), lockInfo.bookPrice));
            }

            //视频
            videoTitle.setText(lockInfo.getVideoBtnStr());
            videoDesc.setText(lockInfo.getVideoCoinStr());
            bindVideoUnlock(lockInfo);

            //金币
            goldTitle.setText(lockInfo.getCoinTitleStr());
            goldDesc.setText(lockInfo.getAmountStr());
            // When goldNum is not positive, the gold row is hidden and no gold judgement runs.
            // goldJudged then keeps its previous value, which is false for a fresh view, so
            // exposeAdWall stays silent.
            if (lockInfo.goldNum <= 0) {
                goldGroup.setVisibility(GONE);
            } else {
                goldGroup.setVisibility(VISIBLE);
                bindGoldUnlock(lockInfo);
            }

            //开通vip
            if (Util.isEmpty(lockInfo.mVipOrderList) || Util.isEmpty(lockInfo.mRechargeTypeList) || lockInfo.mRechargeTypeList.size() < 2) {
                shortPathGroup.setVisibility(GONE);
                vipGroup.setVisibility(VISIBLE);
                vipDesc.setText(lockInfo.getVipSubTitleStr());
            } else {
                shortPathGroup.setVisibility(VISIBLE);
                vipGroup.setVisibility(GONE);
                VipOrderExt item = lockInfo.mVipOrderList.get(0);
                // If the first VIP item is null, the short-path group stays visible with whatever
                // texts it already held.
                if (item != null) {
                    shortPathTitle.setText(item.name);
                    shortPathBtn.setText(item.getPriceBtnStr());
                    VipOrderRechargeBean itemRechargeBean0 = lockInfo.mRechargeTypeList.get(0);
                    VipOrderRechargeBean itemRechargeBean1 = lockInfo.mRechargeTypeList.get(1);
                    shortPathLeftCheck.setText(itemRechargeBean0.title);
                    setRechargeCheck(shortPathLeftCheck, itemRechargeBean0.isSelected());
                    shortPathRightCheck.setText(itemRechargeBean1.title);
                    setRechargeCheck(shortPathRightCheck, itemRechargeBean1.isSelected());
                    // The auto-renewal note is built from the item's price and time unit, but is
                    // shown only when item.isContinue() is true.
                    shortPathDesc.setText("到期后" + item.price + "元/"+ item.timeUnitTxt +"，自动续费");
                    shortPathDesc.setVisibility(item.isContinue() ? VISIBLE : GONE);
                }
            }
        }
    }

    /**
     * Returns bookPrice as an int, or 0 when it is missing, "0" or not an integer; for example
     * "12" gives 12 and "1.5" gives 0. It only decides whether the ad-wall price tips show, and
     * the tips themselves format the raw string.
     */
    private int parseBookPrice() {
        if (order != null && order.lockInfo != null
                && !TextUtils.isEmpty(order.lockInfo.bookPrice)
                && !"0".equals(order.lockInfo.bookPrice)) {
            try {
                return Integer.parseInt(order.lockInfo.bookPrice);
            } catch (Exception ignored){

            }
        }
        return 0;
    }

    public static int getLockNum() {
        return lockNum;
    }

    /**
     * Asks for the gold ad wall only when a gold wall config is present and the balance amount is
     * below goldNum. For example, amount 30 with goldNum 50 asks AdUtil, while amount 60 sets the
     * plain coin button at once. Every branch ends with goldJudged true and the callback run.
     */
    private void bindGoldUnlock(final LockInfo lockInfo) {
        if (lockInfo == null) {
            showGoldAdWall = false;
            goldJudged = true;
            goldBtn.setText("用金币解锁");
            if (callback != null) {
                callback.run();
            }
            return;
        }
        if (!TextUtils.isEmpty(lockInfo.jsonLockGoldAdWallConfig) && lockInfo.amount < lockInfo.goldNum) {
            AdUtil.judgeShowAdWall("GGQGOLDUNLOCK", lockInfo, new Callback() {
                @Override
                public void onReply(final Bundle bundle, Object... objects) {
                    // The reply is posted to the main thread before flags or views are touched,
                    // because Android views may only be changed on that thread.
                    IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean show = false;
                            if (bundle != null) {
                                show = bundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                            }
                            // A positive reply swaps the button to the earn-more label and keeps
                            // the bundle for onClick; otherwise the normal coin button text is
                            // used.
                            if (show) {
                                goldAdWallBundle = bundle;
                                showGoldAdWall = true;
                                goldBtn.setText("赚更多金币");
                            } else {
                                showGoldAdWall = false;
                                goldBtn.setText(lockInfo.getCoinBtnStr());
                            }
                            adWallRewardByCounts = bundle != null && bundle.getBoolean("param_ad_wall_gain_reward_rules_by_counts", false);
                            goldJudged = true;
                            if (callback != null) {
                                callback.run();
                            }
                        }
                    });
                }
            });
        } else {
            showGoldAdWall = false;
            goldJudged = true;
            goldBtn.setText(lockInfo.getCoinBtnStr());
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Without an ad wall config, the video-only layout is applied synchronously. Otherwise AdUtil
     * is asked, and its reply picks one of three layouts: wall and video, wall only, or video
     * only.
     */
    private void bindVideoUnlock(final LockInfo lockInfo) {
        if (lockInfo == null || TextUtils.isEmpty(lockInfo.jsonAdWallConfig)) {
            lastShowUnlockAdWall = showUnlockAdWall;
            lastIsShowVideo = isShowVideo;
            showUnlockAdWall = false;
            isShowVideo = true;
            wallGroup.setVisibility(GONE);
            videoGroup.setVisibility(VISIBLE);
            // If the layout differs from the previous one, the exposure guard is cleared so the
            // new layout is reported again.
            if (lastShowUnlockAdWall != showUnlockAdWall || lastIsShowVideo != isShowVideo) {
                hasUnlockExpose = false;
            }
            isCallBackJudgeShowAdWall = true;
            String openBtnStr = "看视频解锁";
            // The button label depends on AdUtil.isCSJEcommerce(), and the same choice is repeated
            // in the asynchronous branches below.
            if (AdUtil.isCSJEcommerce()) {
                openBtnStr = "逛一逛解锁";
            }
            openVideoBtn.setText(openBtnStr);
            videoTitle.setText(lockInfo.getVideoBtnStr());
            videoDesc.setText(lockInfo.getVideoCoinStr());
            logAdWallState("judgeUnlockShowAdWall_lockInfo");
            if (callback != null) {
                callback.run();
            }
            return;
        }
        AdUtil.judgeShowAdWall("VIDEOUNLOCKAND_GGQ", lockInfo, new Callback() {
            @Override
            public void onReply(final Bundle bundle, Object... objects) {
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean show = false;
                        int entranceType = 0;
                        if (bundle != null) {
                            show = bundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                            entranceType = bundle.getInt("param_entrance_type", 0);
                        }
                        // Only a positive reply replaces the stored bundle.
                        if (show) {
                            adWallBundle = bundle;
                        }
                        lastShowUnlockAdWall = showUnlockAdWall;
                        lastIsShowVideo = isShowVideo;
                        showUnlockAdWall = show;
                        if (showUnlockAdWall) {
                            // Entrance type 2 shows both entries; any other type with show true
                            // gives the wall alone. Traced: show true with type 2 gives style 1
                            // and both groups; show true with type 0 gives style 2 and the wall
                            // only; show false gives style 2 and the video only.
                            isShowVideo = entranceType == 2;
                        } else {
                            isShowVideo = true;
                        }
                        String bookPriceStr;
                        String btnStr = "逛一逛解锁";
                        if (showUnlockAdWall && isShowVideo) {
                            adEventStyle = 1;
                            bookPriceStr = null;
                            // Each branch picks its own price-tip resource, and a tip is built
                            // only when the price parses to a positive int. Otherwise lockDesc is
                            // hidden below, overriding bindOrder; for example, bookPrice "abc"
                            // gets a tip from bindOrder but loses it once this reply arrives.
                            if(parseBookPrice() > 0){
                                bookPriceStr = String.format(APP.getString(R.string.lock_order_price_tips_ad_wall_video), lockInfo.bookPrice);
                            }
                            wallGroup.setVisibility(VISIBLE);
                            videoGroup.setVisibility(VISIBLE);

                            openWallBtn.setText("看资讯解锁");
                            wallTitle.setText(lockInfo.getVideoBtnAdWallStr(AdUtil.getAdWallRewardCount(bundle)));
                            wallDesc.setText("浏览越多，解锁越多");

                            if (!AdUtil.isCSJEcommerce()) {
                                btnStr = "看视频解锁";
                            }
                            openVideoBtn.setText(btnStr);
                            videoTitle.setText(lockInfo.getVideoBtnStr());
                            videoDesc.setText(lockInfo.getVideoCoinStr());
                        } else if (showUnlockAdWall) {
                            adEventStyle = 2;
                            bookPriceStr = null;
                            if(parseBookPrice() > 0){
                                bookPriceStr = String.format(APP.getString(R.string.lock_order_price_tips_ad_wall), lockInfo.bookPrice);
                            }
                            wallGroup.setVisibility(VISIBLE);
                            videoGroup.setVisibility(GONE);

                            openWallBtn.setText("看资讯解锁");
                            wallTitle.setText(lockInfo.getVideoBtnAdWallStr(AdUtil.getAdWallRewardCount(bundle)));
                            wallDesc.setText(lockInfo.getVideoCoinStr(showUnlockAdWall));
                        } else {
                            adEventStyle = 2;
                            bookPriceStr = null;
                            if(parseBookPrice() > 0){
                                bookPriceStr = String.format(APP.getString(R.string.lock_order_price_tips), lockInfo.bookPrice);
                            }
                            wallGroup.setVisibility(GONE);
                            videoGroup.setVisibility(VISIBLE);

                            if (!AdUtil.isCSJEcommerce()) {
                                btnStr = "看视频解锁";
                            }
                            openVideoBtn.setText(btnStr);
                            videoTitle.setText(lockInfo.getVideoBtnStr());
                            videoDesc.setText(lockInfo.getVideoCoinStr());
                        }
                        if(!TextUtils.isEmpty(bookPriceStr)){
                            lockDesc.setText(bookPriceStr);
                            lockDesc.setVisibility(VISIBLE);
                        }else{
                            lockDesc.setVisibility(GONE);
                        }
                        // The chosen style is written into the stored bundle, so an ad wall opened
                        // later from onClick carries it.
                        if (adWallBundle != null) {
                            adWallBundle.putInt("param_ad_wall_event_style1", adEventStyle);
                        }
                        if (showUnlockAdWall != lastShowUnlockAdWall || isShowVideo != lastIsShowVideo) {
                            hasUnlockExpose = false;
                        }

                        // Only from this point may exposeUnlock report, and the callback is told
                        // that the judgement is done.
                        isCallBackJudgeShowAdWall = true;
                        logAdWallState("judgeUnlockShowAdWall_onReply");
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Logs the exposure flags together with both isShown and getVisibility for the wall and video
     * views. isShown also reflects ancestor visibility and window attachment, whereas
     * getVisibility reflects the view alone.
     */
    private void logAdWallState(String where){
        StringBuffer sb = new StringBuffer();
        sb.append("where:").append(where).append(",");
        sb.append("isCallBackJudgeShowAdWall:").append(isCallBackJudgeShowAdWall).append(",");
        sb.append("hasUnlockExpose:").append(hasUnlockExpose).append(",");
        sb.append("showUnlockAdWall:").append(showUnlockAdWall).append(",");
        sb.append("isShowVideo:").append(isShowVideo).append(",");
        sb.append("mWallBtn:").append(openWallBtn.isShown()).append(",");
        sb.append("mVideoBtn:").append(openVideoBtn.isShown()).append(",");
        sb.append("mWallGroup:").append(wallGroup.isShown()).append(",");
        sb.append("mVideoGroup:").append(videoGroup.isShown()).append(",");
        sb.append("mWallBtn_getVisibility:").append(openWallBtn.getVisibility()).append(",");
        sb.append("mVideoBtn_getVisibility:").append(openVideoBtn.getVisibility()).append(",");
        sb.append("mWallGroup_getVisibility:").append(wallGroup.getVisibility()).append(",");
        sb.append("mVideoGroup_getVisibility:").append(videoGroup.getVisibility());
        LOG.APM_I(LOG.DJ_APM_TAG,sb.toString());
    }

    /**
     * Redraws both checkbox icons from the model's selection state; needs at least two recharge
     * types and skips a null entry.
     */
    private void refreshRechargeChecks(){
        if (order != null && order.lockInfo != null && !Util.isEmpty(order.lockInfo.mRechargeTypeList)
                && order.lockInfo.mRechargeTypeList.size() >= 2) {
            VipOrderRechargeBean itemRechargeBean0 = order.lockInfo.mRechargeTypeList.get(0);
            VipOrderRechargeBean itemRechargeBean1 = order.lockInfo.mRechargeTypeList.get(1);
            if(itemRechargeBean0 != null){
                setRechargeCheck(shortPathLeftCheck, itemRechargeBean0.isSelected());
            }
            if(itemRechargeBean1 != null){
                setRechargeCheck(shortPathRightCheck, itemRechargeBean1.isSelected());
            }
        }
    }

    /**
     * Chooses one of four icons by night mode and checked state, and sets it as the left compound
     * drawable; a null view is ignored.
     */
    private void setRechargeCheck(TextView ck, boolean checked) {
        if(null == ck){
            return;
        }
        ck.setCompoundDrawables(PluginRely.getEnableNight()
                ? checked ? UiUtil.getDrawable(R.drawable.icon_order_selected_night) : UiUtil.getDrawable(R.drawable.icon_order_unselected_night)
                : checked ? UiUtil.getDrawable(R.drawable.icon_order_selected) : UiUtil.getDrawable(R.drawable.icon_order_unselected), null, null, null);
    }

    /**
     * Entry point the reader calls when the chapter is exposed. The unlock and gold reporters each
     * apply their own judged and once-only guards.
     */
    @Override
    public void onChapterExpose(int trigger, int curChapterId) {
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "chapterId: " + curChapterId
                    + ",isCallBackJudgeShowAdWall: " + isCallBackJudgeShowAdWall
                    + ",hasUnlockExpose: " + hasUnlockExpose
                    + ",isCallBackJudgeShowAdWallGold: " + goldJudged
                    + ",hasExpose: " + hasExposedAdWall
                    + ",showAdWall: " + showGoldAdWall);
        }
        exposeUnlock(trigger, curChapterId);
        exposeAdWall(trigger, curChapterId);
    }

    /**
     * The wall group starts hidden, so no wall entry shows before a judgement. The bottom shadow
     * also routes to onClick but matches no branch there, so a tap on it only resets lockNum and
     * is tracked.
     */
    protected void initChildView(Context context) {
        View.inflate(context, R.layout.unlock_order_layout, this);
        topShadowView = findViewById(R.id.Id_top_shadow_iv);
        bottomShadowView = findViewById(R.id.Id_bottom_shadow_iv);

        lockTitle = findViewById(R.id.Id_lock_title);
        lockDesc = findViewById(R.id.Id_lock_desc);
        lockIcon = findViewById(R.id.Id_lock_icon);

        wallGroup = findViewById(R.id.group_wall);
        openWallBtn = findViewById(R.id.Id_open_wall_btn);
        wallTitle = findViewById(R.id.Id_wall_title);
        wallDesc = findViewById(R.id.Id_wall_desc);
        wallGroup.setVisibility(GONE);

        videoGroup = findViewById(R.id.group_video);
        openVideoBtn = findViewById(R.id.Id_open_video_btn);
        videoTitle = findViewById(R.id.Id_video_title);
        videoDesc = findViewById(R.id.Id_video_desc);

        goldGroup = findViewById(R.id.Id_gold_group);
        goldTitle = findViewById(R.id.Id_gold_title);
        goldDesc = findViewById(R.id.Id_gold_desc);
        goldBtn = findViewById(R.id.Id_gold_btn);

        vipGroup = findViewById(R.id.Id_open_vip_group);
        vipDesc = findViewById(R.id.Id_open_vip_desc);
        vipTitle = findViewById(R.id.Id_open_vip_title);
        vipBtn = findViewById(R.id.Id_open_vip_btn);

        shortPathGroup = findViewById(R.id.Id_short_group);
        shortPathTitle = findViewById(R.id.Id_short_path_title);
        shortPathDesc = findViewById(R.id.Id_short_path_desc);
        shortPathBtn = findViewById(R.id.Id_short_path_btn);
        shortPathLeftCheck = findViewById(R.id.Id_short_path_left_check);
        shortPathRightCheck = findViewById(R.id.Id_short_path_right_check);

        bottomShadowView.setOnClickListener(this);
        openWallBtn.setOnClickListener(this);
        openVideoBtn.setOnClickListener(this);
        goldBtn.setOnClickListener(this);
        vipBtn.setOnClickListener(this);
        shortPathBtn.setOnClickListener(this);
        shortPathLeftCheck.setOnClickListener(this);
        shortPathRightCheck.setOnClickListener(this);
    }

    /**
     * A rapid repeat click is tracked and then ignored. Every other click resets the shared
     * lockNum before being routed by which view was tapped.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        lockNum = 0;
        if (v == openWallBtn) {
            // The ad wall opens only after a positive judgement has stored a bundle.
            if (adWallBundle != null && actionListener != null && order != null) {
                actionListener.onOpenAdWall(this, order, adWallBundle);
            }
        } else if (v == openVideoBtn) {
            if (actionListener != null && order != null && order.lockInfo != null) {
                lockNum = order.lockInfo.lockNum;
                actionListener.onVideoUnlock(order.lockInfo, adEventStyle);//广告解锁方式
            }
        } else if (v == goldBtn) {
            // Opens the gold ad wall when its judgement said show and a bundle is stored;
            // otherwise it falls through to plain gold unlock, passing lockInfo as it stands.
            if (showGoldAdWall && goldAdWallBundle != null && actionListener != null && order != null) {
                actionListener.onGoldAdWall(this, order, goldAdWallBundle);
            } else if (actionListener != null && order != null) {
                actionListener.onGoldUnlock(order.lockInfo);
            }
        } else if (v == vipBtn) {
            if (actionListener != null) {
                actionListener.clickOpenVip();
            }
        } else if (v == shortPathBtn) {
            if (actionListener != null) {
                actionListener.onShortPathBuy();
            }
        } else if (v == shortPathLeftCheck) {
            // The two checkboxes behave as radio buttons. Tapping the selected one does nothing;
            // otherwise all selections are reset, this one is selected, both icons are redrawn,
            // and the listener is told true for left and false for right.
            if (order != null && order.lockInfo != null && order.lockInfo.mRechargeTypeList != null && order.lockInfo.mRechargeTypeList.size() >= 2) {
                VipOrderRechargeBean itemRechargeBean0 = order.lockInfo.mRechargeTypeList.get(0);
                if(itemRechargeBean0 != null && !itemRechargeBean0.isSelected()){
                    order.lockInfo.resetRechargeTypeSelectedStatus();
                    itemRechargeBean0.setSelectedStatus(1);
                    setRechargeCheck(shortPathLeftCheck, true);
                    setRechargeCheck(shortPathRightCheck, false);
                    if(actionListener != null){
                        actionListener.onRechargeTypeSelected(true);
                    }
                }
            }
        } else if (v == shortPathRightCheck) {
            if (order != null && order.lockInfo != null && order.lockInfo.mRechargeTypeList != null && order.lockInfo.mRechargeTypeList.size() >= 2) {
                VipOrderRechargeBean itemRechargeBean1 = order.lockInfo.mRechargeTypeList.get(1);
                if(itemRechargeBean1 != null && !itemRechargeBean1.isSelected()){
                    order.lockInfo.resetRechargeTypeSelectedStatus();
                    itemRechargeBean1.setSelectedStatus(1);
                    setRechargeCheck(shortPathRightCheck, true);
                    setRechargeCheck(shortPathLeftCheck, false);
                    if(actionListener != null){
                        actionListener.onRechargeTypeSelected(false);
                    }
                }
            }
        }
        // The click is tracked for every click that passed the rapid-click check, whichever branch
        // ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Clears both exposure guards so the next onChapterExpose reports again; the judgement results
     * and stored bundles are kept.
     */
    @Override
    public void onHide(int chapterIndex) {
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "(UnlockOrderView.java)-->onHide: " + chapterIndex);
        }
        hasExposedAdWall = false;
        hasUnlockExpose = false;
    }

    /**
     * Builds the top shadow as a gradient from the theme colour at the bottom to a fully
     * transparent copy at the top. The transparent copy inserts "00" after "#"; for example
     * "#F5EEDC" becomes "#00F5EEDC", which parseColor reads as ARGB with zero alpha.
     */
    @Override
    public void updateTheme(String bg) {
        String shadowColorStr = ReadThemeUtil.getShadowColor(bg);
        int[] colors = new int[]{
                Color.parseColor(shadowColorStr),
                Color.parseColor(shadowColorStr.replace("#", "#" + "00"))
        };
        GradientDrawable shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        topShadowView.setBackground(shadowDrawable);
        bottomShadowView.setBackgroundColor(Color.parseColor(shadowColorStr));

        Drawable drawable;
        // Converts a 27dp corner radius to pixels, then builds a single rounded background that
        // all five buttons share.
        int corner = Util.dipToPixel2(27);
        if (PluginRely.getEnableNight()) {
            lockIcon.setImageResource(R.drawable.ic_lock_night);
            drawable = Util.getShapeRoundBg(0, 0, corner, 0xFF8F7633);
            openWallBtn.setBackground(drawable);
            openVideoBtn.setBackground(drawable);
            goldBtn.setBackground(drawable);
            vipBtn.setBackground(drawable);
            shortPathBtn.setBackground(drawable);

            lockTitle.setTextColor(0xFF8D8D8D);
            wallTitle.setTextColor(0xFF8D8D8D);
            videoTitle.setTextColor(0xFF8D8D8D);
            goldTitle.setTextColor(0xFF8D8D8D);
            vipTitle.setTextColor(0xFF8D8D8D);
            shortPathTitle.setTextColor(0xFF8D8D8D);

            lockDesc.setTextColor(0x808D8D8D);
            wallDesc.setTextColor(0x808D8D8D);
            videoDesc.setTextColor(0x808D8D8D);
            goldDesc.setTextColor(0x808D8D8D);
            vipDesc.setTextColor(0x808D8D8D);
            shortPathDesc.setTextColor(0x808D8D8D);
            shortPathLeftCheck.setTextColor(0x808D8D8D);
            shortPathRightCheck.setTextColor(0x808D8D8D);
        } else {
            lockIcon.setImageResource(R.drawable.ic_lock);
            drawable = Util.getShapeRoundBg(0, 0, corner, 0xFFFFD76E);
            openWallBtn.setBackground(drawable);
            openVideoBtn.setBackground(drawable);
            goldBtn.setBackground(drawable);
            vipBtn.setBackground(drawable);
            shortPathBtn.setBackground(drawable);

            lockTitle.setTextColor(0xFF222222);
            wallTitle.setTextColor(0xFF222222);
            videoTitle.setTextColor(0xFF222222);
            goldTitle.setTextColor(0xFF222222);
            vipTitle.setTextColor(0xFF222222);
            shortPathTitle.setTextColor(0xFF222222);

            lockDesc.setTextColor(0x80333333);
            wallDesc.setTextColor(0x80333333);
            videoDesc.setTextColor(0x80333333);
            goldDesc.setTextColor(0x80333333);
            vipDesc.setTextColor(0x80333333);
            shortPathDesc.setTextColor(0x80333333);
            shortPathLeftCheck.setTextColor(0x80333333);
            shortPathRightCheck.setTextColor(0x80333333);
        }
        // The checkbox icons differ between night and day, so they are redrawn after a theme
        // change.
        refreshRechargeChecks();
    }

    /**
     * The panel is its own view, so the holder returns itself.
     */
    @Override
    public View getView() {
        return this;
    }
}
