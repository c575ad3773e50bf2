/*
 * Builds the bookshelf header: a top card that shows either a recommended book or a reward-video
 * ad picture, plus a sign-in / gold-coin task card. initView inflates the shared layout and fills
 * one ViewStub with either the ad layout or the book layout, chosen by ShelfStyleHelper.isAdStyle.
 * It then wires the click listeners, and callers push content in later through bindData and
 * bindSignData. The ad card's countdown uses two values: a timestamp saved under
 * shelf_top_video_show_time, written by recordVideoShowTime after a rewarded video, and an
 * interval in minutes from AbTestHelper. refreshAdState and isVideoAdAvailable read both. Taps on
 * the task card go through claimTask, which requires login before opening the sign-in target or
 * the welfare page.
 */
package com.torbedor.iReader.bookshelf.ui;

import reward.DelayHandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.ShelfAdBannerBean;
import com.torbedor.iReader.bookshelf.item.ShelfBanner;
import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;
import com.torbedor.iReader.bookshelf.ui.shelfBanner.ShelfTopBanner;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.common.CommonGoldCoinDialog;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;

import bookshelf.adapter.ShelfEditManager;

import java.util.List;

import abtest.AbTestHelper;

import analytics.SensorsHelper;

import style.ShelfStyleHelper;

import router.PluginRouter;

import logger.ReadRecordLogger;

import sign.ShelfSignData;

public class ViewHeadLayout extends LinearLayout {
    public static final String TAG = "ViewHeadLayout";
    public static final int DEFAULT_DELAY_MS = 3000;

    /**
     * When true, onInterceptTouchEvent takes every touch event, so none of the child cards receive
     * clicks.
     */
    public boolean disabled;
    public View contentView;
    public View topMask;
    public TextView submitBtn;
    public TextView signedTitle;
    public TextView signedDesc;
    public TextView defaultTitle;
    public ImageView bgView;
    public ViewGroup taskLayout;//task layout
    public ImageView hotIcon;

    public MultiShapeView bookCover;
    public TextView bookName;
    public TextView bookDesc;
    public TextView bookHot;
    public RelativeLayout bookLayout;

    public MultiShapeView adView;
    public TextView adTip;

    /**
     * Computed once in initView from the parent's scroll offset and head height, plus the status
     * bar height when the activity draws under a transparent status bar.
     */
    public int headHeight;

    public Status status = Status.STATUS_BOOK;

    /**
     * Last bound book banner. Its mBookId is compared on each bind to suppress repeated exposure
     * tracking, and the book card's click handler opens this book.
     */
    public ShelfBanner banner;

    /**
     * Null until bindSignData receives data. While it is null, claimTask opens the welfare page
     * instead of the sign-in target.
     */
    public ShelfSignData signData;
    public ShelfTopBanner topBanner;
    public ActivityBase activity;

    /**
     * Created on the first successful rewarded video and reused for every later reward report.
     */
    public DelayHandler rewardVideoHelper;
    /**
     * Field initializers run after super(context), so getContext() already works here. Each text
     * is one placeholder character drawn as the given icon, and it shows until bindBookBanner
     * writes real text.
     */
    public final CharSequence bookNameText = createIconSpan(R.drawable.shelf_top_bookname);
    public final CharSequence bookDescText = createIconSpan(R.drawable.shelf_top_book_desc);

    public ViewHeadLayout(Context context) {
        super(context);
        initView(context);
    }

    public ViewHeadLayout(Context context, AttributeSet attrs) {
        super(context);
        initView(context);
    }

    /**
     * Shows the ad picture whose URL comes from the A/B config; an empty URL, or no ad view
     * because the book layout was inflated, leaves everything untouched. The view's tag holds the
     * cache file name, so a late network reply is applied only if it still belongs to the picture
     * most recently requested.
     */
    private void loadBannerPic() {
        String url = AbTestHelper.getBannerPicUrl(AbTestHelper.getSource(), "VIDEO_BOOKSHELF_BANNER_PIC_CLICK", 100);

        if (!TextUtils.isEmpty(url) && adView != null) {
            String fileName = PluginRely.getDownloadFullIconPathHashCode(url);
            adView.setTag(fileName);

            //若缓存有bitmap 直接设置
            Bitmap cachedBitmap = VolleyLoader.getInstance().getCachedBitmap(fileName);
            // A cached bitmap that has already been recycled cannot be drawn, so it falls through
            // to the network load.
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                adView.setImageBitmap(cachedBitmap, false);
                adView.setVisibility(View.VISIBLE);
            } else {
                //请求服务器，得到返回加载后再展示
                PluginRely.volleyGetWh(new ImageListener() {
                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                        // A failed load hides the ad picture instead of leaving an empty frame.
                        adView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(ImageContainer container, boolean isImmediate) {
                        Object tag = adView.getTag();
                        // The view is made visible on any response. The bitmap is set only when it
                        // exists, is not recycled and its cache key equals the file name in the
                        // tag; a reply for an earlier URL has a different key and is dropped.
                        adView.setVisibility(View.VISIBLE);
                        if (tag != null && tag instanceof String) {
                            String fileName = (String) tag;
                            Bitmap mBitmap = container.mBitmap;
                            if (mBitmap != null && !mBitmap.isRecycled()) {
                                if (container.mCacheKey.equals(fileName)) {
                                    adView.setImageBitmap(container.mBitmap, false);
                                }
                            }
                        }
                    }
                }, url, fileName, 0, 0);
            }
        }
    }

    /**
     * Decides what the ad card shows. With the video entrance switched off, it shows the
     * come-back-tomorrow text. If the last video was on another day, the tip is hidden and the
     * picture loaded. On the same day, the remaining minutes are the interval minus the minutes
     * elapsed: for example, interval 30 with 12 minutes elapsed gives 18, so an 18-minute
     * countdown is shown. At 30 or more minutes elapsed the result is 0 or less, and the picture
     * comes back.
     */
    private void refreshAdState() {
        boolean showVideoTaskEntrance = AbTestHelper.isVideoEnabled(AbTestHelper.getSource(), "VIDEO_BOOKSHELF_BANNER_PIC_CLICK", 100);
        if (showVideoTaskEntrance) {
            int maxSize = AbTestHelper.getIntervalMinutes(AbTestHelper.getSource(), "VIDEO_BOOKSHELF_BANNER_PIC_CLICK", 100);
            long lastTime = SPHelper.getInstance().getLong("shelf_top_video_show_time", 0);
            if (!DATE.isSameDayOfMillis(Util.getServerTimeOrPhoneTime(), lastTime)) {
                setAdTipVisible(false);
                //不在同一天，直接展示广告图
                loadBannerPic();
            } else {
                //若跟上一次观看广告在同一天内，则计算时间差
                int size = maxSize - DATE.getOffsetMinutes(Util.getServerTimeOrPhoneTime(), lastTime);
                if (size > 0) { //倒计时未结束，显示倒计时
                    showAdCountdown(size);
                    setAdTipVisible(true);
                } else { //倒计时已结束
                    setAdTipVisible(false);
                    loadBannerPic();
                }
            }
        } else
            showClaimedTomorrow();
    }

    /**
     * -1 is the ARGB int for opaque white. The tip is made visible because it may have been set
     * INVISIBLE earlier.
     */
    private void showClaimedTomorrow() {
        if (adTip != null) {
            adTip.setTextColor(-1);
            adTip.setText("明日可再次领取");
        }
        setAdTipVisible(true);
    }

    private void showAdCountdown(int time) {
        //提示文案
        if (adTip != null) {
            // The string resource takes the remaining minutes as its format argument. Its last six
            // characters are colored white and the rest use the red text color, so changing the
            // length of the template's ending moves the white part. Formatted text shorter than
            // six characters would give setSpan a negative start, and setSpan would throw.
            SpannableString spannableString = new SpannableString(String.format(APP.getString(R.string.shelf_ad_video_tip), time));
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), spannableString.length() - 6, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            adTip.setTextColor(APP.getResources().getColor(R.color.common_selected_red_color));
            adTip.setText(spannableString);
        }
    }

    private void setAdTipVisible(boolean isVisible) {
        //提示文案
        if (adTip != null) {
            // INVISIBLE rather than GONE keeps the tip's space in the layout, so hiding it does
            // not shift the card's contents.
            adTip.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void updateAdBanner(ShelfAdBannerBean banner) {
        LOG.E(TAG, "更新广告相关书架顶部banner");
    }

    /**
     * A null banner is ignored, and the earlier banner stays bound.
     */
    private void bindBookBanner(ShelfBanner banner) {
        if (banner == null) return;
        boolean isSameBanner = false;
        // Exposure is tracked only when the book id differs from the banner bound before, so
        // binding the same book again does not record a second show.
        if (this.banner != null && this.banner.mBookId == banner.mBookId) {
            isSameBanner = true;
        }
        this.banner = banner;
        // The views are filled only when the book layout was inflated. In ad style bookLayout
        // stays null, and only the banner reference is stored.
        if (this.banner != null && bookLayout != null) {
            if (!isSameBanner) {
                SensorsHelper.trackItemShow(String.valueOf(this.banner.mBookId), "书架_推荐", "book");
            }
            Util.setCover(bookCover, this.banner.mCoverUrl);
            hotIcon.setVisibility(View.VISIBLE);
            bookName.setText(this.banner.mBookName);
            bookDesc.setText(this.banner.mBookDesc);
            bookHot.setText(this.banner.mHotTips);
        }
    }

    /**
     * true shows the single default title over the luck-money background; false shows the signed
     * title and description over the signed background. bindSignData passes styleType == 1, and
     * initView starts with true.
     */
    private void setSignedState(boolean isSigned) {
        if (!isSigned) {
            defaultTitle.setVisibility(GONE);
            signedTitle.setVisibility(VISIBLE);
            signedDesc.setVisibility(VISIBLE);
            bgView.setImageResource(R.drawable.bk_signed_layout_bg);
        } else {
            defaultTitle.setVisibility(VISIBLE);
            signedTitle.setVisibility(GONE);
            signedDesc.setVisibility(GONE);
            bgView.setImageResource(R.drawable.bk_luck_money_bg);
        }
    }

    /**
     * Every exit path calls trackViewOnClick exactly once for the analytics instrumentation,
     * including the early returns.
     */
    public View.OnClickListener taskClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // Clicks inside the quick-click window, or while the shelf is in any mode other than
            // Normal, do nothing beyond tracking.
            if (Util.inQuickClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (ShelfEditManager.getInstance().getShelfMode() != ShelfMode.Normal) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (v.getId() == R.id.Id_task_layout) {
                // claimTask runs before the event is tracked. The "去签到" label is used only when
                // sign data exists and is not yet signed; every other case, including no sign data
                // at all, uses the gold-task label.
                claimTask();
                if (signData != null && !signData.signed) {
                    SensorsHelper.trackClickPage("bookshelf_click", "书架", "去签到");
                } else {
                    SensorsHelper.trackClickPage("bookshelf_click", "书架", "金币任务");
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Only the first element of the list is bound, and the rest is ignored.
     */
    public void bindData(List<IMultiData> datas) {

        if (datas == null || datas.isEmpty()) return;

        //当前项
        IMultiData data = datas.get(0);

        if (data != null) {
            //    0 book书籍  1 ad广告
            int viewType = data.getViewType();
            // Type 0 is cast to ShelfBanner and type 1 to ShelfAdBannerBean, so an item whose
            // class does not match its type makes the cast throw. Any other type is ignored.
            switch (viewType) {
                case 0:
                    bindBookBanner((ShelfBanner) data);
                    break;
                case 1:
                    updateAdBanner((ShelfAdBannerBean) data);
                    break;
            }
        }
    }

    /**
     * Fills the stub with the ad layout and sizes the ad card with zero width and weight 1, so it
     * takes the remaining width of its LinearLayout parent, with a 10dp right margin. The picture
     * is loaded once here, and refreshAdState may load it again when no countdown is running.
     */
    private void initAdLayout() {
        ViewStub viewStub = (ViewStub) contentView.findViewById(R.id.Id_shelf_top_viewstub);
        viewStub.setLayoutResource(R.layout.shelf_top_ad_layout);
        // A ViewStub can be inflated only once and is removed from the hierarchy afterwards, which
        // is why initView calls exactly one of this method and initBookLayout.
        viewStub.inflate();
        viewStub.requestFocus();
        FrameLayout adLayout = (FrameLayout) contentView.findViewById(R.id.Id_shelf_ad_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.rightMargin = Util.dipToPixel2(10);
        adLayout.setLayoutParams(params);
        adView = (MultiShapeView) contentView.findViewById(R.id.Id_ad_view);
        adTip = (TextView) contentView.findViewById(R.id.Id_ad_tip);
        // A tap starts a rewarded video only when the A/B switch is on and the interval since the
        // last video has passed. Otherwise only the click is tracked.
        adLayout.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                boolean isOpen = AbTestHelper.isVideoEnabled(AbTestHelper.getSource(), "VIDEO_BOOKSHELF_BANNER_PIC_CLICK", 100);
                if (isOpen && isVideoAdAvailable()) {
                    final String key = "VIDEO_BOOKSHELF_BANNER_PIC_CLICK";
                    AbTestHelper.showRewardVideo(AbTestHelper.getSource(), key, 100, new Callback() {
                        @Override
                        public void onReply(Bundle bundle, Object... params) {
                            // Without a bundle all three values keep their defaults, so the reply
                            // counts as not rewarded and nothing is reported or recorded.
                            boolean rewardSucceed = false;
                            boolean rewardAgain = false;
                            String videoId = "";
                            if (bundle != null) {
                                rewardSucceed = bundle.getBoolean("reward_video_result");
                                rewardAgain = bundle.getBoolean("param_reward_again");
                                videoId = bundle.getString("param_video_setting_id");
                            }
                            if (rewardSucceed) {//激励视频返回成功，判断是否可以兑换金币
                                if (rewardVideoHelper == null) {
                                    rewardVideoHelper = new DelayHandler();
                                }
                                // The report is asynchronous. On success it sends message 102001
                                // to the app, then shows the gold dialog on the UI thread, or a
                                // generic success toast when the response is null.
                                rewardVideoHelper.reportReward(videoId, key, rewardAgain,
                                        new DelayHandler.ResultListener() {
                                            @Override
                                            public void onSuccess(final VideoReportResponseBean response) {
                                                Message msg = Message.obtain();
                                                msg.what = 102001;
                                                APP.sendMessage(msg);
                                                if (response != null) {
                                                    PluginRely.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            CommonGoldCoinDialog dialog = new CommonGoldCoinDialog(PluginRely.getCurrActivity(), 0, response.goldNum);
                                                            dialog.setEventParams(APP.getString(R.string.tab_bookshelf), "书架");
                                                            dialog.show();
                                                        }
                                                    });
                                                } else {
                                                    APP.showToast(R.string.video_exchange_gold_success);
                                                }
                                            }

                                            @Override
                                            public void onFail(int errorId, String errorMsg) {
                                                // The server's text is shown only for an error id
                                                // other than -1 together with a non-empty message.
                                                // Anything else falls back to the generic failure
                                                // string.
                                                if (errorId != -1 && !TextUtils.isEmpty(errorMsg)) {
                                                    APP.showToast(errorMsg);
                                                } else {
                                                    APP.showToast(R.string.video_exchange_gold_fail);
                                                }
                                            }
                                        });
                                // The watch time is stored right after the report is started, not
                                // after it completes, so the countdown begins whatever the
                                // report's result. The refresh touches views, so it is posted to
                                // the UI thread.
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        recordVideoShowTime();
                                    }
                                });
                            }
                        }
                    });
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //广图加载
        loadBannerPic();

        //激励视频
        refreshAdState();
    }


    /**
     * Fills the stub with the book layout, gives the cover a default background and 4dp rounded
     * corners, and preloads the name and description with the icon placeholders until a banner is
     * bound.
     */
    private void initBookLayout() {

        ViewStub viewStub = (ViewStub) contentView.findViewById(R.id.Id_shelf_top_viewstub);
        viewStub.setLayoutResource(R.layout.shelf_top_book_layout);
        viewStub.inflate();
        viewStub.requestFocus();

        bookLayout = (RelativeLayout) contentView.findViewById(R.id.Id_shelf_top_bookLayout);
        bookCover = (MultiShapeView) contentView.findViewById(R.id.Id_book_cover_iv);
        bookCover.setBgDrawable(APP.getResources().getDrawable(R.drawable.shelf_top_cover_default));
        bookCover.setRoundRadius(Util.dipToPixel2(4));
        hotIcon = (ImageView) contentView.findViewById(R.id.Id_hot_iv);
        bookName = (TextView) contentView.findViewById(R.id.Id_book_name);
        bookDesc = (TextView) contentView.findViewById(R.id.Id_book_desc);
        bookHot = (TextView) contentView.findViewById(R.id.Id_book_hot);

        bookName.setText(bookNameText);
        bookDesc.setText(bookDescText);

        bookLayout.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Editing and other non-Normal shelf modes block opening the book.
                if (ShelfEditManager.getInstance().getShelfMode() != ShelfMode.Normal) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Before any banner is bound, a tap is only tracked. Otherwise the book opens
                // through the router with its id and mEncStr, and the click is logged for reading
                // records.
                if (banner != null) {
                    SensorsHelper.trackItemClick(String.valueOf(banner.mBookId), "书架_推荐", "book");
                    PluginRouter.openBook(String.valueOf(banner.mBookId), banner.mEncStr, "书架顶部banner");
                    ReadRecordLogger.logBookClick(banner.mBookName, banner.mBookId);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });
    }

    /**
     * Builds a one-character builder and covers index 0 to 1 with an ImageSpan, so the drawable is
     * drawn in place of the placeholder character.
     */
    private CharSequence createIconSpan(int iconRes){
        CharSequence spannableString = new SpannableStringBuilder("-");
        ImageSpan span = new ImageSpan(getContext(),iconRes);
        ((SpannableStringBuilder) spannableString).setSpan(span,0,1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    private void initView(Context context) {
        // The context is cast to ActivityBase, so this view can only be created from such an
        // activity; any other context throws ClassCastException.
        activity = (ActivityBase) context;
        setOrientation(VERTICAL);
        setBackground(new ColorDrawable(APP.getResources().getColor(R.color.main_color_base)));
        // The bottom padding is 52dp, 32 plus 20.
        setPadding(0, 0, 0, Util.dipToPixel2(32 + 20));

        // Must run after the activity cast, because the transparent status bar check reads from
        // that activity.
        headHeight = ViewShelfHeadParent.MAX_SCROLL_OFFSET + ViewShelfHeadParent.HEAD_HEIGHT;
        if (activity.isTransparentStatusBarAble()) {
            headHeight += Util.getStatusBarHeight();
        }
        //头布局
        contentView = View.inflate(context, R.layout.shelf_top_view_layout, null);
        topMask = contentView.findViewById(R.id.Id_top_mask);

        //初始化视图
        if (ShelfStyleHelper.isAdStyle()) {
            // Only one branch runs, because the ViewStub can be inflated once.
            initAdLayout();
        } else {
            initBookLayout();
        }

        //金币视图
        taskLayout = (ViewGroup) contentView.findViewById(R.id.Id_task_layout);
        defaultTitle = (TextView) contentView.findViewById(R.id.Id_default_title);
        bgView = (ImageView) contentView.findViewById(R.id.Id_bg_view);
        signedTitle = (TextView) contentView.findViewById(R.id.Id_signed_title);
        signedDesc = (TextView) contentView.findViewById(R.id.Id_signed_desc);
        submitBtn = (TextView) contentView.findViewById(R.id.Id_submit_btn);
        taskLayout.setOnClickListener(taskClickListener);
        // Starts with the default-title look until bindSignData supplies a style.
        setSignedState(true);

        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Content gets 20dp left and right margins inside this vertical layout.
        params.leftMargin = Util.dipToPixel(PluginRely.getAppContext(), 20);
        params.rightMargin = Util.dipToPixel(PluginRely.getAppContext(), 20);
        addView(contentView, params);
    }

    /**
     * Needs signData to be non-null; claimTask calls this only after checking it.
     */
    private void jumpToSign() {
        // An empty jump URL falls back to the default sign-in URL.
        String runUri = signData.jumpUrl;
        if (TextUtils.isEmpty(runUri))
            runUri = URL.URL_SIGN_DEFAULT;
        // Jump type 2 treats the URL as a main-page tab reference. A negative parsed index, or no
        // current activity, means no navigation, but the click is still logged below.
        if (signData.jumpType == 2) {
            int index = MineRely.parseTabIndex(runUri);
            if (index >= 0 && PluginRely.getCurrActivity() != null) {
                PluginRely.jumpToMainPage(PluginRely.getCurrActivity(), index);
            }
        } else {
            // Any other jump type opens the URL with the app's parameters appended.
            router.ActivityRouter.open(APP.getCurrActivity(), URL.appendURLParam(runUri), null);
        }
        ReadRecordLogger.logTaskClick("sign", "签到", SPHelper.getInstance().getBoolean(
                "bookshelf_show_type_is_recycler", true));
    }

    /**
     * Decides between the sign-in target and the welfare page, but only for a logged-in user.
     */
    private void claimTask() {
        //签到或领取金币
        if (PluginRely.isLoginSuccess()) {
            // With sign data present, the sign-in target is opened; without it, the default
            // welfare URL is opened and a gold-task click is logged, using true as the default
            // display-mode flag.
            if (signData != null) {
                jumpToSign();
            } else {//如果没有任务实体，跳领金币中心
                String runUri = URL.URL_WELFARE_DEFAULT;
                router.ActivityRouter.open(APP.getCurrActivity(), URL.appendURLParam(runUri), null);
                ReadRecordLogger.logGoldTaskClick("gold", "金币任务",
                        SPHelper.getInstance().getBoolean("bookshelf_show_type_is_recycler", true), true);
            }
        } else {
            // When the user is not logged in, login is started, and its callback retries this
            // method 500 ms later on the application handler. The retry checks login again, so a
            // user who is still logged out would get another login call.
            PluginRely.login(APP.getCurrActivity(), new Runnable() {
                @Override
                public void run() {
                    IreaderApplication.getInstance().getHandler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    claimTask();
                                }
                            },
                            500);
                }
            });
        }
    }

    /**
     * Saves the current server-or-phone time as the last video time, then refreshes at once, which
     * switches the ad card to its countdown. With an interval of 30 and zero minutes elapsed, 30
     * minutes remain.
     */
    public void recordVideoShowTime() {
        SPHelper.getInstance().setLong("shelf_top_video_show_time", Util.getServerTimeOrPhoneTime());
        refreshAdState();
    }

    public Status getStatus() {
        return status;
    }

    public void setStatusBook() {
        status = Status.STATUS_BOOK;
    }

    public void setHeadExpanded(boolean isExpanded) {

    }

    private void setStatusDefault() {
        status = Status.STATUS_DEFAULT;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while disabled intercepts every touch, so no child view receives a click.
        if (disabled) return true;
        return super.onInterceptTouchEvent(ev);
    }

    public View getSubmitButton() {
        return this.submitBtn;
    }

    public void setGetWelfListener(OnClickListener listener) {

    }

    public void setChildLayoutVisibility(int visibility) {
        // Only the top mask changes visibility, and only when the layout has been inflated.
        if (topMask != null) {
            topMask.setVisibility(visibility);
        }
    }

    public void onScrollRatioChanged(float scrollRatio) {
        // Ratios below 1 count as collapsed; 1 and above count as expanded.
        if (scrollRatio < 1) {
            setHeadExpanded(false);
        } else {
            setHeadExpanded(true);
        }
    }

    public void setDisable(boolean isDisable) {
        disabled = isDisable;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void reset() {

    }

    /**
     * 刷新广告视频入口状态
     */
    public void refreshState() {
        refreshAdState();
    }

    /**
     * 是否可以去观看视频
     *
     * @return
     */
    private boolean isVideoAdAvailable() {
        // Uses the same day-and-interval test as refreshAdState, so a card showing a countdown
        // also refuses taps. With interval 30 and exactly 30 minutes elapsed, the result is 0,
        // which counts as available.
        int maxSize = AbTestHelper.getIntervalMinutes(AbTestHelper.getSource(), "VIDEO_BOOKSHELF_BANNER_PIC_CLICK", 100);
        long lastTime = SPHelper.getInstance().getLong("shelf_top_video_show_time", 0);
        if (!DATE.isSameDayOfMillis(Util.getServerTimeOrPhoneTime(), lastTime)) {
            return true;//不在同一天，可以观看
        } else {
            //若跟上一次观看广告在同一天内，则计算时间差
            int size = maxSize - DATE.getOffsetMinutes(Util.getServerTimeOrPhoneTime(), lastTime);
            //倒计时结束才可观看
            return size <= 0;
        }
    }

    public void bindSignData(ShelfSignData data) {
        // A null argument is ignored, and any earlier sign data stays in use.
        if (data != null) {
            LOG.E("shelf_signData", "是否已经签到 " + data.signed);
            // Style 1 fills only the default title; any other style fills the signed title and
            // description.
            setSignedState(data.styleType == 1);
            if (data.styleType == 1) {
                if (defaultTitle != null) {
                    defaultTitle.setText(data.title);
                }
            } else {
                if (signedTitle != null) {
                    signedTitle.setText(data.title);
                }
                if (signedDesc != null) {
                    signedDesc.setText(data.desc);
                }
            }
            if (submitBtn != null) {
                // An empty button text falls back to "立即领取".
                submitBtn.setText(TextUtils.isEmpty(data.buttonText) ? "立即领取" : data.buttonText);
            }
            // Stored after the views are updated. From then on, task clicks use this data for both
            // navigation and the tracking label.
            signData = data;
        }
    }

    public void setScrollRatio(float scrollRatio) {

    }

    public void setBannerItemClickListener(bannerclick.ShelfBannerClickListener listener) {
    }

    /**
     * Read through getStatus. It starts as STATUS_BOOK and changes only through the two status
     * setters.
     */
    public enum Status {
        STATUS_DEFAULT, STATUS_BOOK
    }
}
