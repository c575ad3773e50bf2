/*
 * Builds the reading screen's menu bar on top of WindowReadMenu. build() inflates a top bar (back,
 * more, cache, listen, add-to-shelf and comment entry) and a jump-reminder strip near the bottom,
 * then tags each top-bar button with an action number so one click listener can forward the action
 * to ListenerMenuBar. Callers must set the flags and listeners before build(), because build()
 * reads them once to choose icons, visibility and the comment click listener; later changes only
 * take effect through the update and refresh methods. Chapter download progress arrives through
 * invalidateChapDownloadProgress and is turned into a percentage on the cache button. The open and
 * close animations pass the bottom layout's height to MenuOpenCloseListener, and night-mode
 * switches re-apply every themed colour and drawable through setResourceByNightOrDay.
 */
package com.torbedor.iReader.ui.window;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import analytics.SensorsHelper;

import epub.serialize.task.ProxyChecker;

import util.StringUtils;

@SuppressLint("ViewConstructor")
public class ReadMenu_Bar extends WindowReadMenu {
    /**
     * The value is built once, when the class loads, by appending a fixed name to the internal
     * cache directory path.
     */
    public static final String EXTRA_GUIDE_SEND_GIFT = PATH.getCacheDirInternal() + ".key_send_gift_history";

    public LinearLayout jumpRemindLayout;
    public ViewGroup topBarLayout;
    public ImageView backButton, moreButton, resetButton;
    public TextView cacheText, addBkTextView;
    public ImageView cacheIcon;
    public View cacheContainer;
    /**
     * updateCacheIcon reads both flags to choose the cache icon; the setters only store them, so
     * the icon changes at the next build or night-mode refresh.
     */
    public boolean hasTask, hasNeedDownChap;
    /**
     * Set to true by refreshCacheViewRatio when a download finishes, and no shown code sets it
     * back to false. It outranks every other flag in updateCacheIcon.
     */
    public boolean cacheComplete;
    /**
     * Holds the last state accepted by setResetButtonStatus. setResourceByNightOrDay uses it to
     * re-apply the themed "not clickable" image after a night-mode switch.
     */
    public boolean resetStatus = true;
    public View jumpDivider;

    /**
     * Mirrors the value passed to setNightCheck and is used only to choose between the night and
     * normal bookshelf drawables.
     */
    public boolean nightMode2;
    public ImageView bookShelfIcon, ideaIcon, tingButton;
    public boolean mIsAddBookShelfVisible;
    /**
     * build() reads this once to show or hide the listen button, so setRelationTingVisible must be
     * called before build().
     */
    public boolean mIsRelationTingVisible;
    /**
     * updateAddBkView reads this to choose between the "added" and "add to bookshelf" look.
     */
    public boolean mHasAddBk;
    public ListenerMenuBar listenerMenuBar;
    public boolean bookVip;
    /**
     * build() attaches this to the comment icon, so it must be set through setIdeaOnClickListener
     * before build() runs. Setting it later has no effect on the icon.
     */
    public View.OnClickListener ideaClickListener;
    /**
     * Must be set before either animation runs, because onCloseAnimation and the runnable posted
     * by onEnterAnimation both call it without a null check.
     */
    public MenuOpenCloseListener menuOpenCloseListener;

    public ReadMenu_Bar(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
    }

    public ReadMenu_Bar(Activity activity, AttributeSet attrs, int defaultStyle) {
        super(activity, attrs, defaultStyle);
    }

    public ReadMenu_Bar(Activity activity) {
        super(activity);
    }

    /**
     * Any bookId above zero marks the book as online. That flag alone decides whether the more
     * button shows, and it is also required for the comment entry to show.
     */
    public ReadMenu_Bar(Activity activity, int bookId, boolean isNotCover, boolean isGiftSwitchOn) {
        super(activity);
        mBookId = bookId;
        mIsOnlineBook = bookId > 0;
        mIsNotCover = isNotCover;
        mIsGiftSwitchOn = isGiftSwitchOn;
    }

    @Override
    public void build(int bookId) {
        super.build(bookId);
        // The layout is inflated without a parent, so it has no layout params; addTitleBar below
        // supplies MATCH_PARENT params.
        topBarLayout = (ViewGroup) mInflater.inflate(R.layout.read_menu_head_layout, null);
        topBarLayout.setBackgroundColor(ReadMenuAdapter.getTopToolBarBgColor());
        backButton = (ImageView) topBarLayout.findViewById(R.id.read_back);
        moreButton = (ImageView) topBarLayout.findViewById(R.id.read_more);
        cacheText = (TextView) topBarLayout.findViewById(R.id.menu_head_item_cache);
        cacheIcon = (ImageView) topBarLayout.findViewById(R.id.menu_head_item_cache_iv);
        cacheContainer = topBarLayout.findViewById(R.id.cache_container);
        tingButton = (ImageView) topBarLayout.findViewById(R.id.menu_head_item_ting);
        // Visibility is fixed here from the flag's value at build time; calling
        // setRelationTingVisible later does not change it.
        tingButton.setVisibility(mIsRelationTingVisible ? View.VISIBLE : View.GONE);
        addBkTextView = (TextView) topBarLayout.findViewById(R.id.menu_head_item_addbk);
        ideaIcon = (ImageView) topBarLayout.findViewById(R.id.menu_head_item_idea);
        // This must run after cacheIcon has been looked up; before that, the null check makes it
        // do nothing.
        updateCacheIcon();
        // Every view that gets topBarClickListener also needs the Integer tag set below, because
        // onClick unboxes getTag() and a view with no tag would throw.
        backButton.setOnClickListener(topBarClickListener);
        moreButton.setOnClickListener(topBarClickListener);
        mTTSEntranceView.setOnClickListener(topBarClickListener);
        cacheContainer.setOnClickListener(topBarClickListener);
        tingButton.setOnClickListener(topBarClickListener);
        addBkTextView.setOnClickListener(topBarClickListener);
        // The comment icon uses its own listener and gets no tag, so its clicks never reach
        // ListenerMenuBar through the action-number path.
        ideaIcon.setOnClickListener(ideaClickListener);
        // 菜单动作编号，点击时回传给 ListenerMenuBar
        backButton.setTag(1);
        moreButton.setTag(4);
        mTTSEntranceView.setTag(9);
        cacheContainer.setTag(24);
        tingButton.setTag(39);
        addBkTextView.setTag(18);
        LinearLayout.LayoutParams paramLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addTitleBar(topBarLayout, paramLayout);

        // Any Throwable while building the reminder is swallowed, so the top bar still appears.
        // Fields assigned after the failing step, such as resetButton or jumpDivider, then stay
        // null, which is why setResourceByNightOrDay checks each one for null.
        try {
            // 添加跳转提醒布局
            jumpRemindLayout = (LinearLayout) RelativeLayout.inflate(getContext(),
                    R.layout.read_jump_remind_layout, null);
            jumpRemindLayout.setBackgroundResource(ReadMenuAdapter.getJumpRemindLayoutBgRes());
            // The reminder always starts hidden here, whatever setReadJumpRemind does with it
            // afterwards.
            jumpRemindLayout.setVisibility(View.GONE);

            resetButton = (ImageView) jumpRemindLayout.findViewById(R.id.read_jump_reset);
            jumpDivider = jumpRemindLayout.findViewById(R.id.read_jump_divider);
            jumpDivider.setBackgroundColor(ReadMenuAdapter.getReadJumpDividerBgColor());
            // 设置底部跳转提醒
            TextView currChapIndexText = (TextView) jumpRemindLayout
                    .findViewById(R.id.read_chap_currJump);
            TextView currChapNameText = (TextView) jumpRemindLayout
                    .findViewById(R.id.read_chap_Name);

            setReadJumpRemind(jumpRemindLayout, resetButton, currChapNameText,
                    currChapIndexText);

            // The strip is full width and 80 dp tall, pinned to the bottom and horizontally
            // centred, with 10 dp margins on the left and right.
            RelativeLayout.LayoutParams pramRemind = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel(getResources(), 80));
            pramRemind.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pramRemind.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pramRemind.leftMargin = pramRemind.rightMargin = Util
                    .dipToPixel2(10);
            // 沉浸式模式下底部间距加上导航栏高度
            int bootom = Util.dipToPixel(getContext(), 126);
            if (DeviceInfor.isCanImmersive(APP.getAppContext()) && ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive) {
                bootom += DeviceInfor.getNavigationBarHeight(APP.getCurrActivity());
            }
            pramRemind.bottomMargin = bootom;
            addView(jumpRemindLayout, pramRemind);
        } catch (Throwable e) {
        }

        //打点
        SensorsHelper.trackButtonClick( "get_Item",
                APP.getString(R.string.bookbrowser_read_title),"阅读页",null,"弹出阅读页菜单");

        // 仅在线书显示更多按钮
        if (mIsOnlineBook) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
        // updateAddBkView does not null-check addBkTextView, so it may only run after the view has
        // been looked up above.
        updateAddBkView();
        updateIdeaIcon();
        // The entry shows only if the book is online as well as not a cover (mIsNotCover); see
        // setIdeaEntranceVisibility.
        setIdeaEntranceVisibility(mIsNotCover);
    }


    public void VISIBLEPackOrder() {

    }


    public boolean isGiftShown() {
        return false;
    }


    /**
     * Reads the tapped view's action number and forwards it, with the title bar's top plus its top
     * padding, to ListenerMenuBar. It forwards nothing when no listener is set or when
     * Util.inQuickClick() reports a rapid repeat. The slide-out for action 18 runs even when the
     * forward is skipped.
     */
    public View.OnClickListener topBarClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            int action = (Integer) v.getTag();
            int x = mTitleBarLayout.getTop() + mTitleBarLayout.getPaddingTop();
            if (listenerMenuBar != null && !Util.inQuickClick()) {
                listenerMenuBar.onMenuBar(getId(), action, 0, x);
            }

            //加入书架时的动画
            if (action == 18 && bookShelfIcon != null) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
                // Fill-after keeps the icon in its slid-out position until it is removed, so it
                // does not jump back for a frame.
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removal is posted to the application handler, so the view is detached
                        // after the animation callback returns rather than inside it.
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                BookSHUtil.removeView(bookShelfIcon);
                                // Clearing the field makes later open and close animations and
                                // night refreshes skip the removed icon.
                                bookShelfIcon = null;
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                bookShelfIcon.startAnimation(animation);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * The end index is passed as endIndex - 1, so it names the last chapter. For example, with
     * start 10, end 20 and current 15, calculatePercent receives (15, 10, 19), which passes 5 and
     * 9 to StringUtils.getPercent.
     */
    public void invalidateChapDownloadProgress(ProxyChecker.ChapDownloadProgress chapDownloadProgress, boolean isChapComplete) {
        refreshCacheViewRatio(isChapComplete, chapDownloadProgress.currentIndex,
                chapDownloadProgress.startIndex, chapDownloadProgress.endIndex - 1);
    }

    @Override
    public void onCloseAnimation() {
        // animing is inherited; while an open or close animation is running, further requests are
        // ignored rather than queued.
        if (animing) {
            return;
        }
        // The height is read and reported to the listener before super.onCloseAnimation starts
        // moving the bars.
        int height = mButtomLayout.getMeasuredHeight();
        menuOpenCloseListener.menuClose(height);
        //默认顶部的关闭动画
        Animation animation = android.view.animation.AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_out_top);
        super.onCloseAnimation();
        animation.setAnimationListener(mAnimationListener);
        onCloseTitleAnimation(animation);
        // The jump reminder fades to transparent over 200 ms; it is not set to GONE here.
        ObjectAnimator.ofFloat(jumpRemindLayout, "alpha", 1.0f, 0.0f).setDuration(200).start();

        if (bookShelfIcon != null) {
            //书架图标滑出
            Animation shadowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
            bookShelfIcon.startAnimation(shadowAnimation);
        }
    }

    @Override
    public void onEnterAnimation() {
        if (animing) {
            return;
        }
        Animation animation = android.view.animation.AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_in_top);
        super.onEnterAnimation();
        onStartTitleAnimation(animation);
        // On open, the reminder is hidden at once instead of being faded back in.
        jumpRemindLayout.setVisibility(View.GONE);
        //通过post的方式获取view的长宽等信息
        mButtomLayout.post(new Runnable() {
            @Override
            public void run() {
                int height = mButtomLayout.getMeasuredHeight();
                menuOpenCloseListener.menuOpen(height);
            }
        });
        if (bookShelfIcon != null) {
            //书架图标滑入
            Animation shadowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
            // The same bookshelf icon that slides out on close slides back in here, unless the
            // add-to-shelf click has already removed it.
            bookShelfIcon.startAnimation(shadowAnimation);
        }
    }

    /**
     * 计算当前 百分比
     *
     * @param downloadCount 当前已下载章节
     * @param fromIndex     开始缓存位置
     * @param endIndex      结束缓存位置
     */
    private int calculatePercent(int downloadCount, int fromIndex, int endIndex) {
        // Both counts are measured from fromIndex, and the cast drops any fraction of the returned
        // percentage.
        return (int) StringUtils.getPercent((downloadCount - fromIndex), (endIndex - fromIndex));
    }

    /**
     * 设置缓存按钮背景
     *
     * @param resId
     */
    public void setCacheViewBg(int resId) {
        if (cacheIcon != null) {
            cacheIcon.setImageResource(resId);
        }
    }

    /**
     * Both spans are created once, on first use, and reused for every new SpannableString built by
     * later progress updates.
     */
    public AbsoluteSizeSpan cacheSizeSpanLarge, cacheSizeSpanSmall;

    /**
     * 刷新缓存按钮比例
     *
     * @param isDownloadOver 是否下载完成
     * @param currentCount   当前下载章节
     * @param fromIndex      开始下载位置
     * @param endIndex       结束下载位置
     */
    public void refreshCacheViewRatio(final boolean isDownloadOver,
                                      int currentCount, int fromIndex, int endIndex) {
        int percent = calculatePercent(currentCount, fromIndex, endIndex);
        if (cacheText != null) {
            if (isDownloadOver) {
                // Once a download reports done, the flag stays set, the text is cleared and the
                // success toast appears again on every later call with isDownloadOver true.
                cacheComplete = true;
                cacheText.setText("");
                setCacheViewBg(ReadMenuAdapter.getCacheCompleteImgRes());
                APP.showToast(R.string.chap_download_success);
            } else {
                // For a percent of 45 the text is "45%": the 8 dp span covers "45" and the 6 dp
                // span covers only the trailing "%". For 0, "0" and "%" each get one span.
                String percentStr = percent + "%";
                Spannable span = new SpannableString(percentStr);
                if (cacheSizeSpanLarge == null)
                    cacheSizeSpanLarge = new AbsoluteSizeSpan(Util.dipToPixel2(8));
                if (cacheSizeSpanSmall == null)
                    cacheSizeSpanSmall = new AbsoluteSizeSpan(Util.dipToPixel2(6));
                span.setSpan(cacheSizeSpanLarge, 0, span.length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(cacheSizeSpanSmall, span.length() - 1, span.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                cacheText.setText(span);
                setCacheViewBg(R.drawable.offline_cache_downing);
            }
        }
    }


    /**
     * Icon priority, checked in order: download finished, then a download task running, then
     * nothing left to download (also shown with the complete image), otherwise the default image.
     */
    private void updateCacheIcon() {
        if (cacheIcon != null) {
            if (cacheComplete) {
                cacheIcon.setImageResource(ReadMenuAdapter.getCacheCompleteImgRes());
            } else if (hasTask) {
                cacheIcon.setImageResource(R.drawable.offline_cache_downing);
            } else if (!hasNeedDownChap) {
                cacheIcon.setImageResource(ReadMenuAdapter.getCacheCompleteImgRes());
            } else {
                cacheIcon.setImageResource(ReadMenuAdapter.getCacheDefaultImgRes());
            }
        }
    }

    /**
     * 设置缓存按钮不可见
     */
    public void setCacheGone() {
        if (cacheContainer != null) {
            cacheContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Views that are currently visible get their drawables re-applied or their children
     * invalidated right away; hidden ones are left as they are. setResourceByNightOrDay then
     * re-themes the rest. nightMode2 must already be updated through setNightCheck, because the
     * bookshelf drawable depends on it.
     */
    public void refreshWhenNightChanged() {
        if (bookShelfIcon != null && bookShelfIcon.getVisibility() == View.VISIBLE) {
            bookShelfIcon.setImageDrawable(getBookShelfDrawable());
        }

        if (mTitleBarLayout != null && mTitleBarLayout.getVisibility() == View.VISIBLE) {
            int childCount = mTitleBarLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = mTitleBarLayout.getChildAt(i);
                view.invalidate();
            }
        }

        if (mSlideTipTv != null && mSlideTipTv.getVisibility() == View.VISIBLE) {
            mSlideTipTv.setBackground(getSlideTipDrawable());
            updateSlideTipTvColorByNightMode();
        }

        if (mButtomLayout != null && mButtomLayout.getVisibility() == View.VISIBLE) {
            int childCount = mButtomLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = mButtomLayout.getChildAt(i);
                view.invalidate();
            }
        }

        setResourceByNightOrDay();
    }

    @Override
    public void setResourceByNightOrDay() {
        super.setResourceByNightOrDay();
        if (isNotNull(topBarLayout)) {
            topBarLayout.setBackgroundColor(ReadMenuAdapter.getTopToolBarBgColor());
        }
        if (isNeedShadow()) {
            resetTitleBarShadowView();
        }
        if (isNotNull(jumpRemindLayout)) {
            jumpRemindLayout.setBackgroundResource(ReadMenuAdapter
                    .getJumpRemindLayoutBgRes());
        }
        updateCacheIcon();
        if (isNotNull(resetButton)) {
            if (!resetStatus) {
                resetButton
                        .setImageResource(ReadMenuAdapter.getResetBtnNotClickImgRes());
            }
        }
        if (isNotNull(jumpDivider)) {
            jumpDivider.setBackgroundColor(ReadMenuAdapter
                    .getReadJumpDividerBgColor());
        }
        if (isNotNull(addBkTextView)) {
            updateAddBkView();
        }
        updateIdeaIcon();
    }

    /**
     * 更新加加书架/已加书架按钮
     */
    private void updateAddBkView() {
        if (mHasAddBk) {
            Drawable alreadyDrawabble = APP.getResources().getDrawable(
                    ReadMenuAdapter.getHadAddShelfRes());
            addBkTextView.setCompoundDrawablesWithIntrinsicBounds(
                    alreadyDrawabble, null, null, null);

            addBkTextView.setTextColor(ReadMenuAdapter.getHadAddShelfColor());
            addBkTextView.setText(R.string.read_menu_has_addbk);
        } else {
            Drawable drawable = APP.getResources().getDrawable(
                    R.drawable.ic_menu_addbk);
            addBkTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
                    null, null);
            addBkTextView.setTextColor(APP.getResources().getColor(
                    R.color.font_color_black_3));
            addBkTextView.setText(APP.getString(R.string.add_to_bookshelf));
        }
    }

    /**
     * 当重置按钮可见时，重置按钮状态
     *
     * @param state
     */
    public void setResetButtonStatus(boolean state) {
        // Calls made while the reset button is not shown are ignored completely, including the
        // update to resetStatus.
        if (resetButton != null && resetButton.isShown()) {
            resetStatus = state;
            if (state) {
                resetButton.setImageResource(R.drawable.icon_read_menu_seek_back);
            } else {
                resetButton.setImageResource(ReadMenuAdapter
                        .getResetBtnNotClickImgRes());
            }
        }
    }

    /**
     * 更新点评入口按钮
     */
    private void updateIdeaIcon() {
        if (ideaIcon != null) {
            ideaIcon.setImageResource(ReadMenuAdapter.getPercentIdeaDrawableResId());
        }
    }

    /**
     * 设置点评入口按钮点击事件
     *
     * @param onClickListener
     */
    public void setIdeaOnClickListener(View.OnClickListener onClickListener) {
        this.ideaClickListener = onClickListener;
    }


    /**
     * 设置点评入口是否可见
     *
     * @param isShow
     */
    public void setIdeaEntranceVisibility(boolean isShow) {
        if (ideaIcon != null) {
            // Both conditions must hold, so on a local book (bookId 0 or less) the entry stays
            // hidden even when isShow is true.
            ideaIcon.setVisibility(isShow && mIsOnlineBook ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置顶部栏内边距
     */
    public void setBarPadding(int topMarginHeight) {
        // This sets the left, right and bottom padding to zero, overwriting the insets applied by
        // adjustPadding, so adjustPadding has to be called again afterwards to restore them.
        mTitleBarLayout.setPadding(0, topMarginHeight, 0, 0);
    }

    @Override
    public void setNightCheck(boolean isNightCheck) {
        super.setNightCheck(isNightCheck);
        nightMode2 = isNightCheck;
    }

    public void setHasTask(boolean hasTask) {
        this.hasTask = hasTask;
    }

    public void setHasNeedDownChap(boolean hasNeedDownChap) {
        this.hasNeedDownChap = hasNeedDownChap;
    }

    public void setAddBkVisible(boolean addBkVisible) {
        mIsAddBookShelfVisible = addBkVisible;
    }

    public void setRelationTingVisible(boolean relationTingVisible) {
        mIsRelationTingVisible = relationTingVisible;
    }

    public void setHasAddBkStatus(boolean addBk) {
        mHasAddBk = addBk;
    }

    public void setListenerMenuBar(ListenerMenuBar listenerMenuBar) {
        this.listenerMenuBar = listenerMenuBar;
    }

    private Drawable getBookShelfDrawable() {
        return nightMode2 ? getResources().getDrawable(R.drawable.menu_add_to_bookshelf_night) :
                getResources().getDrawable(R.drawable.menu_add_to_bookshelf_normal);
    }

    public void setBookVip(boolean bookVip) {
        this.bookVip = bookVip;
    }


    public void setMenuOpenCloseListener(MenuOpenCloseListener menuOpenCloseListener) {
        this.menuOpenCloseListener = menuOpenCloseListener;
    }

    // ---- set by the reading screen when it builds the bar ----

    public Listener_Flying flyListener;
    public PlayTrendsView.AudioShowListener audioShowListener;
    public ListenerBright brightListener;
    public boolean isMagazine;
    public boolean showFloatWindow;
    public boolean showWriteChapterComment;
    public int initBrightValue;
    public boolean initAutoBright;
    /**
     * These record where the last ACTION_DOWN landed, so the swipe can be measured when ACTION_UP
     * arrives.
     */
    private float flyDownX, flyDownY;

    /** Horizontal swipes on the bar turn pages (only set on patch pages). */
    public void setFlyListener(Listener_Flying listener) {
        flyListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent event) {
        if (flyListener != null) {
            if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                flyDownX = event.getX();
                flyDownY = event.getY();
            } else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                float dx = event.getX() - flyDownX;
                float dy = event.getY() - flyDownY;
                if (Math.abs(dx) > Util.dipToPixel(getContext(), 50) && Math.abs(dx) > Math.abs(dy) * 2) {
                    if (dx < 0) {
                        flyListener.onFlyingLeft();
                    } else {
                        flyListener.onFlyingRight();
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void setAudioShowClickListener(PlayTrendsView.AudioShowListener listener) {
        audioShowListener = listener;
    }

    /** Magazines have no chapter comments, so the comment entry is hidden for them. */
    public void isMagazine(boolean magazine) {
        // Passing true clears showWriteChapterComment, but passing false does not restore it, so
        // the caller must set it again afterwards.
        isMagazine = magazine;
        if (magazine) {
            showWriteChapterComment = false;
        }
    }

    /** VIP or bought books: the bar offers no buying. */
    public boolean hasVipOrAssets;

    public void setHasVipOrAssets(boolean has) {
        hasVipOrAssets = has;
    }

    /** Whether the book can be listened to: the listening entrance shows only then. */
    public void setIsShowListen(boolean show) {
        if (mTTSEntranceView != null) {
            mTTSEntranceView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setIsShowFloatWindow(boolean show) {
        showFloatWindow = show;
    }

    public void setShowWriteChapterComment(boolean show) {
        // Because isMagazine is checked here, a magazine keeps the comment entry off whichever of
        // the two setters is called first.
        showWriteChapterComment = show && !isMagazine;
    }

    /** Brightness (0..100) and auto flag the bar's brightness control starts from. */
    public void initBright(int value, boolean auto) {
        // The values are only stored here and are not applied to any view.
        initBrightValue = value;
        initAutoBright = auto;
    }

    public void setListenerBright(ListenerBright listener) {
        brightListener = listener;
    }

    /** Keeps the bars clear of the system window insets (cut-outs, navigation bar). */
    public void adjustPadding() {
        // Only the left and right insets are taken from Config_Read; the existing top and bottom
        // padding are kept, so the top padding from setBarPadding survives this call.
        int left = com.torbedor.iReader.read.Config.Config_Read.mSystemWindowInsetLeft;
        int right = com.torbedor.iReader.read.Config.Config_Read.mSystemWindowInsetRight;
        if (mTitleBarLayout != null) {
            mTitleBarLayout.setPadding(left, mTitleBarLayout.getPaddingTop(), right, mTitleBarLayout.getPaddingBottom());
        }
        if (menuItemContainer != null) {
            menuItemContainer.setPadding(left, menuItemContainer.getPaddingTop(), right,
                    menuItemContainer.getPaddingBottom());
        }
    }

    /**
     * height is the measured height of mButtomLayout. menuOpen gets it after a layout pass through
     * post(), while menuClose gets it immediately, before the close animation starts.
     */
    public interface MenuOpenCloseListener {
        void menuOpen(int height);

        void menuClose(int height);
    }
}
