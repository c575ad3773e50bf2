/*
 * Builds, in code, the header of the text-to-speech player: the cover, a scrolling chapter title,
 * the book name, an add-to-shelf button, and a card with the remaining listen time, a member entry
 * and a video or ad-wall unlock entry. bindData and updateListenTime push page data in, and both
 * end in startUnlockCountDown. That method compares the policy interval with the stored last-watch
 * time and either marks unlocking ready or starts an UnlockCountDownTimer that rewrites the button
 * texts every second. checkAdWall asks AdUtil, asynchronously, whether an ad wall is offered and
 * sets the flags and text that updateVideoButton and the unlock dialog read. Taps reach the host
 * only after setHeaderClickListener has stored its listener.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.ad.video.VideoAdConfig;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.utils.BitmapRounder;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import tts.PermissionManager;

public class PlayerHeaderLayoutNew extends ConstraintLayout {
    /**
     * Fallback texts, restored by initUnlockText whenever the computed member or video text is
     * empty or the literal "null".
     */
    private final String defaultVipText = "开会员免广告";
    private final String defaultVideoText = "看视频得时长";
    /**
     * Minutes granted per video, taken from the TTS video config; it stays 0 until a config with a
     * positive duration is read.
     */
    private int videoRewardMinutes;
    /**
     * Pixel sizes converted once per instance and shared by the layout code and the drawable
     * bounds below.
     */
    int dp12 = Util.dipToPixel2(12);
    int dp8 = Util.dipToPixel2(8);
    int dp3 = Util.dipToPixel2(3);
    int dp1 = Util.dipToPixel2(1);
    private LinearLayout titleContainer;
    private LinearLayout bottomContainer;
    private TextView vipTextView;
    private TextView videoTextView;
    private Group timeGroup;
    private String vipText = defaultVipText;
    private String videoText = defaultVideoText;
    /**
     * Text shown on the video button while canUnlock is false; onTick fills it with the countdown
     * and onFinish resets it to videoText.
     */
    private String videoCountdownText = defaultVideoText;
    /**
     * At most one timer is kept here; only the positive-remaining branch of startUnlockCountDown
     * cancels and replaces it.
     */
    private CountDownTimer countDownTimer;
    /**
     * True once the interval since the last video has passed. startUnlockCountDown clears it when
     * time remains or the policy is missing, and the timer's onFinish sets it again.
     */
    private boolean canUnlock = true;
    /**
     * Host listener stored by setHeaderClickListener; startVideoUnlock forwards video taps to it
     * with the video view as the source.
     */
    private View.OnClickListener clickListener;
    /**
     * The dialog currently on screen, if any; dismissUnlockDialog always sets it back to null.
     */
    private AlertDialog unlockDialog;
    /**
     * 1 when both the ad wall and video are offered, 2 otherwise; it is copied into adWallBundle
     * as an event style and exposed through getAdWallStyle.
     */
    private int adWallStyle;
    /**
     * Button from the most recently built dialog view. It keeps pointing at that view after the
     * dialog closes, which is why refreshDialogVideoButton checks that a dialog is showing.
     */
    private TextView dialogWatchVideoButton;
    private String videoDialogButtonText;
    /**
     * Bundle from the last ad-wall check that said to show the wall; a later negative check does
     * not clear it.
     */
    private Bundle adWallBundle;
    private boolean isAdWallShow;
    private boolean isVideoAvailable;
    /**
     * Video-button text for the two ad-wall cases, built in checkAdWall from the reward counts.
     */
    private String adWallText = "";
    public BookCornersView coverView;
    public TextView chapterTitleView;
    public TextView bookNameView;
    public PlayerCallback playerCallback;
    private TextView addShelfTextView;
    private TextView listenTimeTextView;
    private TextView listenTimePopTextView;
    /**
     * Static nested class holding the layout only through a WeakReference, so pending ticks do not
     * keep a discarded header alive; each callback gives up quietly once the layout is collected.
     */
    private static class UnlockCountDownTimer extends CountDownTimer {
        private WeakReference<PlayerHeaderLayoutNew> activityRef;
        public UnlockCountDownTimer(long millisInFuture, long countDownInterval, PlayerHeaderLayoutNew layout) {
            super(millisInFuture, countDownInterval);
            activityRef = new WeakReference<>(layout);
        }
        @Override
        public void onFinish() {
            if (activityRef == null) {
                return;
            }
            PlayerHeaderLayoutNew layout = activityRef.get();
            if (layout == null) {
                return;
            }
            // On finish, unlocking becomes ready again and both the card button and any open
            // dialog go back to the normal video texts.
            layout.canUnlock = true;
            layout.videoCountdownText = layout.videoText;
            layout.videoDialogButtonText = layout.getVideoUnlockText();
            layout.updateVideoButton();
            layout.refreshDialogVideoButton();
        }
        @Override
        public void onTick(long millisUntilFinished) {
            if (activityRef == null) {
                return;
            }
            PlayerHeaderLayoutNew layout = activityRef.get();
            if (layout == null) {
                return;
            }
            // Each tick, about every second, rewrites the card text and the dialog text with the
            // formatted remaining time, then redraws both buttons.
            layout.videoCountdownText = BitmapRounder.formatCountDown(millisUntilFinished) + "后解锁";
            layout.videoDialogButtonText = BitmapRounder.formatCountDown(millisUntilFinished) + "后可继续解锁";
            layout.updateVideoButton();
            layout.refreshDialogVideoButton();
        }
    }
    private static final String BTN_NEWS = "看资讯按钮";
    private static final String BTN_REWARD_VIDEO = "激励视频按钮";
    private static final String BTN_WATCH_AD = "看广告按钮";
    private static final String BTN_VIP = "会员按钮";
    /**
     * The cover is a fixed 52dp square; the title column and the add-shelf button are placed
     * against it.
     */
    private static final int COVER_WIDTH = Util.dipToPixel2(52);
    private static final int COVER_HEIGHT = Util.dipToPixel2(52);
    public PlayerHeaderLayoutNew(Context context) {
        this(context, null);
    }
    public PlayerHeaderLayoutNew(Context context, @Nullable AttributeSet set) {
        this(context, set, 0);
    }
    /**
     * initUnlockText must run before initView, because initView copies vipText and videoText into
     * the new text views.
     */
    public PlayerHeaderLayoutNew(Context context, @Nullable AttributeSet set, int def) {
        super(context, set, def);
        initUnlockText();
        initView(context);
    }
    /**
     * A null page is ignored. updateListenTime already restarts the countdown, so the call at the
     * end runs it a second time; the positive branch cancels the first timer, leaving one running.
     */
    public void bindData(TTSPlayPage.VoicePlay voicePlay) {
        if (voicePlay == null) {
            return;
        }
        chapterTitleView.setText(voicePlay.chapterName);
        bookNameView.setText(voicePlay.bookName);
        // remainFreeTime is formatted here, and setRemainTime falls back to zeros unless the
        // result has three colon-separated parts.
        updateListenTime(voicePlay.isShowTimer, BitmapRounder.formatRemainTime(voicePlay.remainFreeTime).toString());
        updateBookShelfState(voicePlay);
        startUnlockCountDown();
    }
    /**
     * Colors only rightText orange. For "免费解锁" + "15分钟", the span covers indices 4 to 8. The flag
     * 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
     */
    private static SpannableString buildHighlightText(String leftText, String rightText) {
        String text = leftText + rightText;
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(0xFFFF900D), leftText.length(), text.length(), 17);
        return spannableString;
    }
    /**
     * A failing dismiss, for example when the window is already gone, is swallowed, and the
     * finally block still nulls the field so isUnlockDialogShowing reports false.
     */
    private void dismissUnlockDialog() {
        try {
            if (unlockDialog != null && unlockDialog.isShowing()) {
                unlockDialog.dismiss();
            }
        } catch (Exception ignored) {

        } finally {
            unlockDialog = null;
        }
    }
    /**
     * Inflates the two-choice unlock dialog and rebinds dialogWatchVideoButton to this new view,
     * so callers must build it before showing.
     */
    private View createUnlockDialogView() {
        View viewRoot = View.inflate(getContext(), R.layout.dialog_video_ad_wall, null);
        NightShadowLinearLayout contentRoot = viewRoot.findViewById(R.id.Id_dialog_content_root);
        contentRoot.setCorners(Util.dipToPixel4(12f), 15);
        contentRoot.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);
        ImageView closeBtnIv = viewRoot.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(closeBtnIv, PluginRely.getEnableNight());
        TextView titleTv = viewRoot.findViewById(R.id.Id_dialog_title_tv);
        TextView contentTv = viewRoot.findViewById(R.id.Id_dialog_content_tv);
        TextView contentTipTv = viewRoot.findViewById(R.id.Id_dialog_content_tip);
        TextView adWallBtnTv = viewRoot.findViewById(R.id.Id_dialog_btn_watch_ad_wall);
        dialogWatchVideoButton = viewRoot.findViewById(R.id.Id_dialog_btn_watch_ad);
        int adWallRewardCount = AdUtil.getAdWallRewardCount(adWallBundle);
        // The headline offers the larger of the two rewards. With an ad-wall count of 10 and 15
        // video minutes, it reads "15分钟".
        int videoMaxRewardCount = Math.max(adWallRewardCount, videoRewardMinutes);
        String titleStr = "看一段广告，领取更多听书时长";
        titleTv.setText(titleStr);
        String suffixStr = videoMaxRewardCount + "分钟";
        contentTv.setText(buildHighlightText("免费解锁", suffixStr));
        adWallBtnTv.setText("看资讯解锁" + adWallRewardCount + "分钟");
        // Passes false to skip the "is a dialog showing" check, because this dialog is not shown
        // yet while its view is being built.
        updateDialogVideoButton(false);
        adWallBtnTv.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
        // One listener serves all three controls, told apart by view identity.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (closeBtnIv == v) {
                    dismissUnlockDialog();
                } else if (dialogWatchVideoButton == v) {
                    // The dialog closes only if the video unlock started. When the video is not
                    // ready, a toast appears and the dialog stays open.
                    if (startVideoUnlock()) {
                        dismissUnlockDialog();
                    }
                } else if (adWallBtnTv == v) {
                    startAdWall();
                    dismissUnlockDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        adWallBtnTv.setOnClickListener(clickListener);
        dialogWatchVideoButton.setOnClickListener(clickListener);
        closeBtnIv.setOnClickListener(clickListener);
        return viewRoot;
    }
    /**
     * Text for the dialog's video button, for example "看视频解锁15分钟" when videoRewardMinutes is 15.
     */
    private String getVideoUnlockText() {
        return "看视频解锁" + videoRewardMinutes + "分钟";
    }
    private Bundle getVideoConfig() {
        return VideoAdConfig.getTtsVideoConfig();
    }
    /**
     * Reads the reward duration from the TTS video config. A missing key reads as 0, which keeps
     * the earlier texts, so a later call without config does not reset values set before.
     */
    private void initUnlockText() {
        Bundle singleBundle = VideoAdConfig.getTtsVideoConfig();
        if (singleBundle != null) {
            int durationVideo = singleBundle.getInt("param_tts_video_single_convert_duration");
            if (durationVideo > 0) {
                videoRewardMinutes = durationVideo;
                vipText = "会员解锁无限时长";
                videoText = "看视频再加" + durationVideo + "分钟";
            }
        }
        if (TextUtils.isEmpty(vipText) || "null".equalsIgnoreCase(vipText)) {
            vipText = defaultVipText;
        }
        if (TextUtils.isEmpty(videoText) || "null".equalsIgnoreCase(videoText)) {
            videoText = defaultVideoText;
        }
    }
    /**
     * Lays out every child in code with ConstraintLayout rules that refer to sibling ids, so those
     * ids must stay unique within this layout.
     */
    private void initView(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int marginHorizontal = Util.dipToPixel2(16);
        int paddingHorizontal = Util.dipToPixel2(20);
        setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        //文章封面
        coverView = new BookCornersView(context);
        coverView.setId(R.id.id_iv_cover);
        coverView.setCornersEnabled(true);
        coverView.setCorners(Util.dipToPixel2(4), 15);
        LayoutParams layoutParams = new LayoutParams(COVER_WIDTH, COVER_HEIGHT);
        layoutParams.startToStart = LayoutParams.PARENT_ID;
        layoutParams.topToTop = LayoutParams.PARENT_ID;
        addView(coverView, layoutParams);
        //文章标题栏
        titleContainer = new LinearLayout(getContext());
        titleContainer.setId(R.id.id_chapter_title_container);
        titleContainer.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.startToEnd = R.id.id_iv_cover;
        layoutParams.topToTop = R.id.id_iv_cover;
        // The title column ends at the add-shelf button, which is added later. ConstraintLayout
        // resolves ids at layout time, so the order of addView calls does not matter.
        layoutParams.endToStart = R.id.listen_add_bkshelf;
        layoutParams.leftMargin = layoutParams.rightMargin = dp12;
        addView(titleContainer, layoutParams);
        //文章标题
        chapterTitleView = new LineTextView(context) {
            @Override
            public boolean isSelected() {
                return true;
            }
        };
        chapterTitleView.setMaxLines(1);
        chapterTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 makes the marquee repeat without end.
        chapterTitleView.setMarqueeRepeatLimit(-1);
        chapterTitleView.setSingleLine();
        chapterTitleView.requestFocus();
        chapterTitleView.setFocusableInTouchMode(true);
        chapterTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        chapterTitleView.setIncludeFontPadding(false);
        chapterTitleView.setTextColor(0xE5FFFFFF);
        //文章标题栏布局参数
        ViewGroup.LayoutParams layoutParamsTitle = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleContainer.addView(chapterTitleView, layoutParamsTitle);
        //书名
        bookNameView = new TextView(context);
        bookNameView.setTextColor(getResources().getColor(R.color.color_B3FFFFFF));
        bookNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bookNameView.setSingleLine();
        bookNameView.setEllipsize(TextUtils.TruncateAt.END);
        bookNameView.setIncludeFontPadding(false);
        Drawable rightArrow = getResources().getDrawable(R.drawable.title_right_arrow_ic);
        // Shifting the arrow bounds 4dp to the right leaves a gap between the book name and the
        // arrow.
        rightArrow.setBounds(Util.dipToPixel2(4), 0, rightArrow.getMinimumWidth() + Util.dipToPixel2(4), rightArrow.getMinimumHeight());

        bookNameView.setPadding(0, 2, Util.dipToPixel2(2), Util.dipToPixel2(3));
        bookNameView.setCompoundDrawables(null, null, rightArrow, null);
        //二级文章标题栏布局参数
        LinearLayout.LayoutParams layoutParamsCategory = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsCategory.topMargin = Util.dipToPixel2(8);
        titleContainer.addView(bookNameView, layoutParamsCategory);
        //加入书架
        addShelfTextView = new TextView(context);
        addShelfTextView.setId(R.id.listen_add_bkshelf);
        addShelfTextView.setText("加入书架");
        addShelfTextView.setTextColor(0xffffffff);
        addShelfTextView.setGravity(Gravity.CENTER);
        addShelfTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int paddingHorizontalSmall = Util.dipToPixel2(13);
        addShelfTextView.setPadding(paddingHorizontalSmall, 0, paddingHorizontalSmall, 0);
        addShelfTextView.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(16), 0x26ffffff));
        //加入书架布局参数
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Util.dipToPixel2(32));
        layoutParams.topToTop = R.id.id_iv_cover;
        layoutParams.bottomToBottom = R.id.id_iv_cover;
        // 0 is ConstraintLayout's PARENT_ID, so the button sits at the parent's end, vertically
        // centred on the cover.
        layoutParams.endToEnd = 0;
        addView(addShelfTextView, layoutParams);
        //会员权益卡片分割线
        View dividerTop = new View(getContext());
        dividerTop.setId(R.id.divider);
        // Spacer with a height of paddingHorizontal (20dp) between the cover row and the card.
        layoutParams = new LayoutParams(0, paddingHorizontal);
        layoutParams.startToStart = 0;
        layoutParams.endToEnd = 0;
        layoutParams.topToBottom = R.id.id_iv_cover;
        addView(dividerTop, layoutParams);
        //会员权益卡片
        View card = new View(getContext());
        card.setId(R.id.card_bg);
        card.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), 0x26FFFFFF));
        // A plain 72dp rounded background; the time text, the bubble and the button row are
        // constrained onto card_bg and drawn over it.
        layoutParams = new LayoutParams(0, Util.dipToPixel2(72));
        layoutParams.startToStart = 0;
        layoutParams.endToEnd = 0;
        layoutParams.topToBottom = R.id.divider;
        addView(card, layoutParams);
        //剩余听书时长
        TextView tvListenTime = new TextView(getContext());
        tvListenTime.setId(R.id.id_time);
        tvListenTime.setTextColor(0xffffffff);
        tvListenTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tvListenTime.setSingleLine();
        tvListenTime.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.startToStart = R.id.card_bg;
        layoutParams.endToEnd = R.id.card_bg;
        layoutParams.topToTop = R.id.card_bg;
        layoutParams.topMargin = dp12;
        layoutParams.leftMargin = marginHorizontal;
        layoutParams.rightMargin = marginHorizontal;
        addView(tvListenTime, layoutParams);
        listenTimeTextView = tvListenTime;
        //弹出气泡
        TextView bubble = new TextView(getContext());
        // Starts hidden; updateGiftTip shows or hides it depending on today's gift state.
        bubble.setVisibility(GONE);
        bubble.setId(R.id.id_listen_time_pop);
        bubble.setGravity(Gravity.CENTER);
        bubble.setTextColor(0xffffffff);
        bubble.setTextSize(10f);
        bubble.setSingleLine();
        bubble.setEllipsize(TextUtils.TruncateAt.END);
        bubble.setPadding(dp8, dp3, dp8, dp3);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.endToEnd = R.id.card_bg;
        layoutParams.topToTop = R.id.card_bg;
        layoutParams.rightMargin = marginHorizontal;
        // The top margin reuses the 20dp horizontal padding value.
        layoutParams.topMargin = paddingHorizontal;

        addView(bubble, layoutParams);
        listenTimePopTextView = bubble;
        //底部container
        LinearLayout bottomContainer = new LinearLayout(getContext());
        bottomContainer.setId(R.id.id_container);
        bottomContainer.setOrientation(LinearLayout.HORIZONTAL);
        bottomContainer.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.startToStart = R.id.card_bg;
        layoutParams.endToEnd = R.id.card_bg;
        layoutParams.topToBottom = R.id.id_time;
        layoutParams.topMargin = dp12;
        layoutParams.leftMargin = marginHorizontal;
        layoutParams.rightMargin = marginHorizontal;
        addView(bottomContainer, layoutParams);
        this.bottomContainer = bottomContainer;
        //会员权益
        TextView tvVIP = new TextView(getContext());
        tvVIP.setTextColor(0xffffffff);
        tvVIP.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvVIP.setSingleLine();
        tvVIP.setEllipsize(TextUtils.TruncateAt.END);

        tvVIP.setText(vipText);
        tvVIP.setGravity(Gravity.CENTER_VERTICAL);
        // Both entries have weight 1, so they split the row evenly, and maxEms caps each text
        // before it ellipsizes.
        tvVIP.setMaxEms(6);
        Drawable vipRightArrow = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light);
        vipRightArrow.setBounds(0, dp1, dp12, dp1 + dp12);
        tvVIP.setCompoundDrawables(null, null, vipRightArrow, null);
        LinearLayout.LayoutParams lparamVip = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lparamVip.weight = 1;
        bottomContainer.addView(tvVIP, lparamVip);
        vipTextView = tvVIP;
        //分割线
        View divider = new View(getContext());
        divider.setBackgroundColor(0x33ffffff);
        LinearLayout.LayoutParams lparamLine = new LinearLayout.LayoutParams(Util.dipToPixel2(1), Util.dipToPixel2(16));
        lparamLine.topMargin = dp1;
        lparamLine.leftMargin = marginHorizontal;
        lparamLine.rightMargin = marginHorizontal;
        bottomContainer.addView(divider, lparamLine);
        //观看视频
        TextView tvVideo = new TextView(getContext());
        tvVideo.setTextColor(0xffffffff);
        tvVideo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvVideo.setSingleLine();
        tvVideo.setEllipsize(TextUtils.TruncateAt.END);
        tvVideo.setText(videoText);
        tvVideo.setMaxEms(6);
        tvVideo.setGravity(Gravity.CENTER_VERTICAL);
        Drawable videoRightArrow = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light);
        videoRightArrow.setBounds(0, dp1, dp12, dp1 + dp12);
        tvVideo.setCompoundDrawables(null, null, videoRightArrow, null);
        LinearLayout.LayoutParams lparamVideo = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lparamVideo.weight = 1;
        bottomContainer.addView(tvVideo, lparamVideo);
        videoTextView = tvVideo;
        //分割线
        View dividerBottom = new View(getContext());
        dividerBottom.setId(R.id.divider_1);
        layoutParams = new LayoutParams(0, dp12);
        layoutParams.startToStart = 0;
        layoutParams.endToEnd = 0;
        layoutParams.topToBottom = R.id.card_bg;
        addView(dividerBottom, layoutParams);
        //听书时长卡片相关控件统一控制显隐
        Group element = new Group(getContext());
        layoutParams = new LayoutParams(0, 0);
        layoutParams.startToStart = 0;
        layoutParams.topToTop = 0;
        element.setReferencedIds(new int[]{R.id.card_bg, R.id.id_time,
                R.id.id_listen_time_pop, R.id.id_container, R.id.divider_1});
        addView(element, layoutParams);
        timeGroup = element;
    }
    /**
     * Ready only with a config present, the unlock gate open, and the interval elapsed.
     */
    private boolean isVideoUnlockReady() {
        return getVideoConfig() != null && isUnlockEnabled() && canUnlock;
    }
    private boolean isUnlockDialogShowing() {
        if (unlockDialog != null) {
            return unlockDialog.isShowing();
        }
        return false;
    }
    /**
     * The reply may arrive off the main thread, so all state changes and view updates are posted
     * to the UI thread.
     */
    private void checkAdWall(final boolean isFromReadView) {
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new Callback() {
            @Override
            public void onReply(final Bundle bundle, Object... objects) {
                IreaderApplication.getInstance().postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isShowAd = false;
                        int entranceType = 0;
                        if (bundle != null) {
                            isShowAd = bundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                            entranceType = bundle.getInt("param_entrance_type", 0);
                        }
                        if (isShowAd) {
                            adWallBundle = bundle;
                        }
                        // Three cases follow. Wall shown with entrance type 2 and a config present
                        // gives style 1 and "免费领" with the larger reward. Wall shown otherwise
                        // gives style 2 and "看资讯加N分钟". No wall gives style 2 and leaves the plain
                        // video text, with video available only if a config exists.
                        isAdWallShow = isShowAd;
                        if (isAdWallShow) {
                            isVideoAvailable = (entranceType == 2);
                        } else {
                            isVideoAvailable = true;
                        }
                        if (isVideoAvailable) {
                            Bundle singleBundle = VideoAdConfig.getTtsVideoConfig();
                            isVideoAvailable = (singleBundle != null);
                        }
                        if (isAdWallShow && isVideoAvailable) {
                            adWallStyle = 1;
                            int adWallCount = AdUtil.getAdWallRewardCount(bundle);
                            int maxRewardCount = Math.max(adWallCount, videoRewardMinutes);
                            String str = "免费领" + maxRewardCount + "分钟";
                            //视频 与广告皆可观看
                            adWallText = str;
                        } else if (isAdWallShow) {
                            adWallStyle = 2;
                            int adWallCount = AdUtil.getAdWallRewardCount(bundle);
                            String str = "看资讯加" + adWallCount + "分钟";
                            // 观看资讯解锁
                            adWallText = str;
                        } else {
                            adWallStyle = 2;
                            //观看视频解锁没有逻辑变化
                        }
                        updateVideoButton();
                        refreshDialogVideoButton();

                        // This may write into a bundle kept from an earlier positive check.
                        if (null != adWallBundle) {
                            adWallBundle.putInt("param_ad_wall_event_style1", adWallStyle);
                        }
                        // Exposure events are sent only for refreshAdWall calls (isFromReadView
                        // true) while the card is visible. The re-check after an ad-wall reward
                        // passes false, so it sends none.
                        if (isFromReadView && ABTestUtil.isListenUnlockTrackEnabled() && timeGroup.getVisibility() == VISIBLE) {
                            if (isAdWallShow && isVideoAvailable) {
                                trackButtonExpose("看广告按钮");
                            } else if (isAdWallShow) {
                                EventBuild eventBtn = EventBuild.createEventBuild();
                                eventBtn.set_entrance("VIDEOUNLOCKTIME_GGQ");
                                eventBtn.set_style1(String.valueOf(2));
                                ADEvent.adEvent2AdWallEntrance(eventBtn);

                                trackButtonExpose("看资讯按钮");
                            } else {
                                EventBuild eventBtn = EventBuild.createEventBuild();
                                eventBtn.set_entrance("VIDEO_LISTEN_UNLOCK");
                                eventBtn.set_style1(String.valueOf(2));
                                ADEvent.adEvent2VideoEntrance(eventBtn);

                                trackButtonExpose("激励视频按钮");
                            }
                            trackButtonExpose("会员按钮");
                        }
                    }
                });
            }
        });
    }
    /**
     * The view is built before the previous dialog is dismissed, so dialogWatchVideoButton already
     * refers to the new dialog when the old one closes.
     */
    private void showUnlockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        View contentView = createUnlockDialogView();
        builder.setView(contentView);

        if ((unlockDialog != null) && unlockDialog.isShowing()) {
            dismissUnlockDialog();
        }
        unlockDialog = builder.create();
        unlockDialog.setCanceledOnTouchOutside(false);
        unlockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal, by any path, clears the global dialog flag.
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        unlockDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed, and outside taps are disabled above, so only the close
                // button or a started unlock closes the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        unlockDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // When shown, the dialog logs an entrance exposure for both choices with style 1.
                EventBuild eventBtn = EventBuild.createEventBuild();
                eventBtn.set_entrance("VIDEOUNLOCKTIME_GGQ");
                eventBtn.set_style1(String.valueOf(1));
                ADEvent.adEvent2AdWallEntrance(eventBtn);

                EventBuild eventVideo = EventBuild.createEventBuild();
                eventVideo.set_entrance("VIDEO_LISTEN_UNLOCK");
                eventVideo.set_style1(String.valueOf(1));
                ADEvent.adEvent2VideoEntrance(eventVideo);
            }
        });
        unlockDialog.show();
    }
    /**
     * Returns false and shows a toast when the video is not ready. Otherwise it forwards to the
     * host listener with the card's video view as the source, so the host's own dispatch decides
     * what happens; it returns true even when no listener is set.
     */
    private boolean startVideoUnlock() {
        if (!isVideoUnlockReady()) {
            APP.showToast("视频准备中，请稍后再来～～");
            return false;
        }
        if (clickListener != null) {
            View.OnClickListener onClick = clickListener;
            onClick.onClick(getVideoView());
        }
        return true;
    }
    private void refreshDialogVideoButton() {
        updateDialogVideoButton(true);
    }
    /**
     * With true, it does nothing unless a dialog is showing. It shows dark video text when ready,
     * the countdown text while canUnlock is false, and dim video text otherwise, such as when the
     * config is missing.
     */
    private void updateDialogVideoButton(boolean isUpdateVideoBtn) {
        if (isUpdateVideoBtn && !isUnlockDialogShowing()) {
            return;
        }
        if (null == dialogWatchVideoButton) {
            return;
        }
        int color = 0x4D333333;
        String text = getVideoUnlockText();

        if (isVideoUnlockReady()) {
            text = getVideoUnlockText();
            color = 0xFF222222;
        } else if (!canUnlock) {
            // Falls back to the plain unlock text until the first tick or a policy failure has
            // filled videoDialogButtonText.
            text = TextUtils.isEmpty(videoDialogButtonText) ? getVideoUnlockText() : videoDialogButtonText;
        }

        dialogWatchVideoButton.setText(text);
        dialogWatchVideoButton.setTextColor(color);
        dialogWatchVideoButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x40FFD76E));
    }
    /**
     * The bubble appears only when today's sign count is non-zero, real-person listening is off,
     * nothing has been gifted today, the config's merge flag is 1, and the gift time is positive;
     * showing it records the pop-tip count as 1. If merge is off or the gift time is 0, the bubble
     * is left as it was.
     */
    private void updateGiftTip() {
        int giftSignInTodayCount = AdUtil.getTodayCount("param_video_today_send_sign");
        LOG.I("[LISTEN_TIME_UNLOCK_INFO]", "今天,听书时长赠送判断状态,真人听书：" + (giftSignInTodayCount == 0 ? "待赠送" : "不赠送"));
        boolean isOpenRealBook = PermissionManager.getInstance().isRealPersonListen();
        boolean needGift = (giftSignInTodayCount != 0) && !isOpenRealBook;

        if (needGift) {
            boolean isMergeGift = PermissionManager.getInstance().hasGiftedToday();
            LOG.I("[LISTEN_TIME_UNLOCK_INFO]", isMergeGift ? " 已经赠送过 " : " 未赠送过 ");
            if (!isMergeGift) {
                Bundle singleBundle = VideoAdConfig.getTtsVideoConfig();
                if (singleBundle != null) {
                    int isMergeVideo = singleBundle.getInt("param_tts_video_is_merge_video", 0);
                    LOG.I("[LISTEN_TIME_UNLOCK_INFO]", isMergeVideo == 1 ? " 合并 " : " 不合并 ");
                    if (isMergeVideo == 1) {
                        int giftTime = singleBundle.getInt("param_tts_video_single_day_gift_time", 0);
                        LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 每日赠送时长：" + giftTime + "分钟");
                        if (giftTime > 0) {
                            if (listenTimePopTextView != null) {
                                AdUtil.setTodayCount("param_video_today_send_pop_tip", 1);
                                listenTimePopTextView.setVisibility(VISIBLE);
                                listenTimePopTextView.setBackgroundResource(R.drawable.left_bottom_angle_bg_10dp);
                                listenTimePopTextView.setText("多送" + giftTime + "分钟");
                            }
                        }
                    }
                }
            } else {
                if (listenTimePopTextView != null) {
                    listenTimePopTextView.setBackgroundDrawable(null);
                    listenTimePopTextView.setVisibility(GONE);
                }
            }
        } else {
            if (listenTimePopTextView != null) {
                listenTimePopTextView.setBackgroundDrawable(null);
                listenTimePopTextView.setVisibility(GONE);
            }
        }
    }
    /**
     * Picks the card button's text and color. Both ad-wall cases use adWallText. Otherwise the
     * countdown text and gray styling apply while canUnlock is false, and videoText applies when
     * it is true.
     */
    private void updateVideoButton() {
        if (null == videoTextView) {
            return;
        }
        Drawable rightArrow = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light);
        int textColor = 0xFFFFFFFF;
        String text;
        if (isAdWallShow && isVideoAvailable) {
            text = adWallText;
        } else if (isAdWallShow) {
            text = adWallText;
        } else {
            // Example: with no ad wall and 4 minutes left, this shows the countdown text from the
            // last tick in gray; once onFinish runs, it shows videoText in white.
            text = !canUnlock && isUnlockEnabled() ? videoCountdownText : videoText;
            if (!canUnlock) {
                rightArrow = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_gray);
                textColor = 0x4dffffff;
            }
            // 视频观看按钮
        }
        // Applied last, so it overrides the ad-wall texts' colors too.
        if (!isUnlockEnabled() || getVideoConfig() == null) {
            //无法解锁时置灰
            textColor = 0x4dffffff;
            rightArrow = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_gray);
        }
        // Each fetched drawable needs bounds before setCompoundDrawables can draw it, so they are
        // set to a 12dp square here.
        rightArrow.setBounds(0, 0, dp12, dp12);
        videoTextView.setText(text);
        videoTextView.setTextColor(textColor);
        videoTextView.setCompoundDrawables(null, null, rightArrow, null);
    }
    /**
     * Does nothing until a positive checkAdWall has stored adWallBundle.
     */
    private void startAdWall() {
        if (adWallBundle != null) {
            AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", adWallBundle, new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... objects) {
                    final String outValue2 = bundle == null ? null : bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2");
                    // A reward-count reply re-runs the ad-wall check on the UI thread with false,
                    // refreshing the texts without sending exposure events.
                    if ("listen_ad_wall_gain_ad_wall_reward_command_reward_count".equals(outValue2)) {
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkAdWall(false);
                            }
                        });
                    }
                    if (bundle == null) {
                        return;
                    }
                    // A successful reward is reported to PermissionManager on the UI thread.
                    boolean rewardSuccess = bundle.getBoolean("listen_ad_wall_gain_ad_wall_reward_command");
                    if (rewardSuccess) {
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PermissionManager.getInstance().onAdWallReward();
                            }
                        });
                    }
                }
            });
        }
    }
    /**
     * Sends the same payload as trackButtonExpose under the event name "click_Item". A JSON
     * failure is printed and the event is dropped.
     */
    public void trackButtonClick(String btnName) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("position", "TTS听书");
            extra.put("content", "听书业务");
            extra.put("block", "item");
            extra.put("button", btnName);
            extra.put("item_id", PluginRely.getTTSListenBookId());
            MineRely.sensorsTrack("click_Item", extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void trackButtonExpose(String btnName) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("position", "TTS听书");
            extra.put("content", "听书业务");
            extra.put("block", "item");
            extra.put("button", btnName);
            extra.put("item_id", PluginRely.getTTSListenBookId());
            MineRely.sensorsTrack("get_Item", extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public TextView getAddShelfView() {
        return addShelfTextView;
    }
    public BookCornersView getCoverView() {
        return coverView;
    }
    public PlayerCallback getPlayerCallback() {
        return playerCallback;
    }
    public View getVipView() {
        return vipTextView;
    }
    public long getRemainListenTime() {
        return PermissionManager.getInstance().getRemainListenTime();
    }
    public int getAdWallStyle() {
        return adWallStyle;
    }
    public TextView getBookNameView() {
        return bookNameView;
    }
    public TextView getChapterTitleView() {
        return chapterTitleView;
    }
    public View getVideoView() {
        return videoTextView;
    }
    /**
     * Returns milliseconds until the next video unlock, where zero or less means ready, and
     * returns Integer.MAX_VALUE when no policy exists. Example: a 30-minute interval gives
     * 1,800,000 ms; with the last watch 600,000 ms ago, it returns 1,200,000.
     */
    public long getUnlockRemainTime() {
        Bundle bundle = getVideoConfig();
        if (bundle == null) {
            if (PluginRely.isDebuggable())
                LOG.D("TTS_unlock", "TTSPlayerFragment: 异常情况，此时不应该显示解锁条  获取到的策略为空");
            LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 策略异常，无法获取间隔时间！");
            return Integer.MAX_VALUE;
        }
        int policyIntervalTime = bundle.getInt("param_tts_video_interval");
        long policyIntervalTimeMills = policyIntervalTime * 60000L;
        LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 获取的间隔时间：" + policyIntervalTime + "分钟 ");
        long latestWatchTime = SPHelperTemp.getInstance().getLong("key_latest_watch_video_get_tts_duration_time", 0L);
        LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 上次观看的时间：" + latestWatchTime + "毫秒 ");
        // If the stored watch time is later than now, as after a clock change, it is reset to now
        // and saved, so a full interval must pass again.
        if (PluginRely.getServerTimeOrPhoneTime() < latestWatchTime) {
            latestWatchTime = PluginRely.getServerTimeOrPhoneTime();
            LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 异常情况，当前的时间戳比上次观看的时间戳还小 ");
            SPHelperTemp.getInstance().setLong("key_latest_watch_video_get_tts_duration_time", latestWatchTime);
        }
        long remainMills = policyIntervalTimeMills - (PluginRely.getServerTimeOrPhoneTime() - latestWatchTime);
        return remainMills;
    }
    /**
     * The only caller that passes true, which lets this check send exposure events.
     */
    public void refreshAdWall() {
        checkAdWall(true);
    }
    public void setChapterTitle(String chapterName) {
        chapterTitleView.setText(chapterName);
    }
    /**
     * Book name, title, cover and add-shelf taps go straight to the host. The member and video
     * entries get wrappers that first send a click event.
     */
    public void setHeaderClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        bookNameView.setOnClickListener(this.clickListener);
        chapterTitleView.setOnClickListener(this.clickListener);
        coverView.setOnClickListener(this.clickListener);
        addShelfTextView.setOnClickListener(this.clickListener);
        vipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                trackButtonClick("会员按钮");
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        videoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // isShowAd also requires a stored bundle, because startAdWall needs adWallBundle
                // to open the wall.
                boolean isShowAd = (isAdWallShow) && (adWallBundle != null);
                if (isAdWallShow && isVideoAvailable) {
                    trackButtonClick("看广告按钮");
                } else {
                    if (isShowAd) {
                        trackButtonClick("看资讯按钮");
                    } else {
                        trackButtonClick("激励视频按钮");
                    }
                }
                // While isUnlockEnabled returns false, a tap only shows a toast with the remaining
                // hours and stops here.
                if (!isUnlockEnabled()) {
                    String text = BitmapRounder.formatHours(getRemainListenTime()) + "小时";
                    APP.showToast("还可听" + text + "，快去听书吧～～");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Both offered opens the choice dialog, the ad wall alone opens the ad wall
                // directly, and otherwise the video path is taken.
                if (isAdWallShow && isVideoAvailable) { //视频和广告皆可线上
                    showUnlockDialog();
                } else if (isShowAd) {
                    //广告
                    startAdWall();
                } else {
                    //视频
                    startVideoUnlock();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
    /**
     * A null page or a missing button leaves the label as it was.
     */
    public void updateBookShelfState(TTSPlayPage.VoicePlay voicePlay) {
        if (addShelfTextView != null && voicePlay != null) {
            if (voicePlay.isInBookShelf) {
                addShelfTextView.setTextColor(0x4DFFFFFF);
                addShelfTextView.setText("已加书架");
            } else {
                addShelfTextView.setTextColor(0xFFFFFFFF);
                addShelfTextView.setText("加入书架");
            }
        }
    }
    /**
     * Besides showing or hiding the card, this re-reads the unlock texts from the config, redraws
     * both video buttons, and restarts the countdown.
     */
    public void updateListenTime(boolean isShowListenTime, String timeStr) {
        if (null == timeGroup) {
            return;
        }
        timeGroup.setVisibility(isShowListenTime ? View.VISIBLE : GONE);
        String freeTimeTips;
        if (isShowListenTime) {
            freeTimeTips = timeStr;
            setRemainTime(freeTimeTips);
            // The gift bubble is only re-evaluated while the card is shown.
            updateGiftTip();
        }
        initUnlockText();
        updateVideoButton();
        refreshDialogVideoButton();

        startUnlockCountDown();
    }
    /**
     * Accepts only three colon-separated parts. "01:23:45" is shown as given, while "1:02" or an
     * empty value shows 00:00:00.
     */
    public void setRemainTime(String time) {
        String listenTime = "剩余听书时长：00:00:00";
        String mills = time;
        if (!TextUtils.isEmpty(mills)) {
            String[] timeArr = mills.split(":");
            if (timeArr.length == 3) {
                listenTime = "剩余听书时长：" + timeArr[0] + ":" + timeArr[1] + ":" + timeArr[2];
            }
        }
        if (listenTimeTextView != null) {
            listenTimeTextView.setText(listenTime);
        }
    }
    /**
     * Handles three cases. With no policy (MAX_VALUE), unlocking is blocked and the dialog gets
     * the plain text. With time already elapsed, unlocking is ready and both buttons redraw. With
     * time remaining, a new one-second timer replaces any running one.
     */
    public void startUnlockCountDown() {
        long remainMills = getUnlockRemainTime();
        if (remainMills == Integer.MAX_VALUE) {
            canUnlock = false;
            videoDialogButtonText = getVideoUnlockText();
        } else if (remainMills <= 0) {
            canUnlock = true;
            updateVideoButton();
            refreshDialogVideoButton();
        } else {
            canUnlock = false;
            if (null != countDownTimer) {
                countDownTimer.cancel();
            }
            countDownTimer = new UnlockCountDownTimer(remainMills, 1000, this);
            countDownTimer.start();
        }
    }
    /**
     * Gate read by isVideoUnlockReady, updateVideoButton, the dialog button and the video click.
     * It returns true here, so those paths turn on canUnlock and the video config.
     */
    public boolean isUnlockEnabled() {
        return true;
    }
}
