package com.torbedor.iReader.read.ui;

import detail.AdHelper;
import detail.BookDownloader;
import detail.FragmentCallback;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import idea.ChapterEditDialog;
import idea.IdeaManager;
import idea.ReadDialogFactory;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowReadMenuSetting;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

import util.StringUtil;

import app.gold.timing.BookBrowserTiming;
import app.gold.timing.PushBookTiming;

import presenter.BookBrowserPresenter;

import audio.AudioPlayer;
import book.BookController;
import bookmark.BookmarkManager;
import chapter.AutoSubscribeManager;
import chapter.ChapterDownloader;
import epub.BookStoreRefresher;
import fee.FeeInfo;
import menu.MenuEvents;
import order.AutoOrderManager;
import reading.AdBundleProvider;
import report.ReportManager;
import stat.ReadStat;
import status.AppStatusManager;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentCallback {

    public static boolean sAudioOpen;
    public static boolean needsRefresh;
    public static final String DICT_DIR = "dict";
    public BookController bookManager;
    public BookBrowserTiming ttsController;
    public PushBookTiming autoPlayController;
    public long lastRefreshTime;
    public boolean isInitialized;
    public boolean mIsIdeaShown;
    public boolean isBookOpenTracked;
    public IAdView adView;
    public IAdView chapterAdView;
    public IAdView readEndAdView;
    public IAdView pageAdView;
    public IAdView adViewBottom;
    public IAdView bottomAdView;
    public IAdView chapterEndAdView;
    public LayoutCore layoutCore;
    public HighLighter highLighter;
    public Searcher searcher;
    public ReadMenu_Bar readMenuBar;
    public AbsWindow activeWindow;
    public boolean isAutoReading;
    public RectF pageRect;
    public AudioPlayer ttsController2;
    public int bottomOffset;
    public AdHelper adHelper;
    public FeeInfo feeInfo;
    public boolean isPaused;
    public boolean isFullScreen;
    public ReadDialogFactory bookCache;
    public boolean configRepaired;
    public AlertDialog alertDialog;
    public BookBrowserAudioLayout audioLayout;
    public boolean ideaGuideShown;
    public boolean chapterListShown;
    public BookBrowserAudioBean audioBean;
    public BookView bookView;
    public boolean isAutoFlipping;
    public long startTime;
    public boolean isFirstResume;
    public boolean autoOpenFlag;
    public Activity_BookBrowser_TXT activity;
    public boolean finishing;
    public BookmarkManager bottomBarWindow;
    public ChapterEditDialog chapterEditDialog;
    public WindowBase currentWindow;
    public AbsWindow currentWindow2;
    public AdBundleProvider readTimer;
    public BookDownloader bookDownloader;
    public String bookSourceTag = "";
    public boolean isChapFeePending = false;
    public int currentChapter = -1;

    public boolean getOverlayFlag() {
        // Without fee info, the flag falls back to configRepaired.
        return null == feeInfo ? configRepaired : feeInfo.overlayEnabled;
    }

    /**
     * Each gesture is offered to the layout core first. The platform default runs only when the
     * core does not handle it, and null events are ignored.
     */
    public class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            if (layoutCore.onFliping((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), velocityX, velocityY)) {
                return true;
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e1) {
            if (e1 == null) {
                return;
            }
            // Long presses are ignored during auto scroll, so text selection cannot start while
            // the page moves.
            if (isAutoScrolling(BookBrowserFragment.this)) {
                return;
            }
            if (!layoutCore.onLongPress((int) e1.getX(), (int) e1.getY())) {
                super.onLongPress(e1);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            if (layoutCore.onScroll((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), distanceX, distanceY)) {
                return true;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }


        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (e == null) {
                return false;
            }
            if (layoutCore.onSingleTap((int) e.getX(), (int) e.getY())) {
                return true;
            }
            return super.onSingleTapUp(e);
        }

    }

    /**
     * 手势分发
     */
    public class ReaderGestureDetector extends GestureDetector {
        public ReaderGestureDetector(GestureDetector.OnGestureListener onGestureListener) {
            super(getActivity(), onGestureListener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (ev == null) {
                return false;
            }
            int x, y;
            // While the fee presenter is showing, a touch only dismisses it. The event is consumed
            // so it never reaches the layout core or the gesture detector.
            if (null != getFeePresenter(BookBrowserFragment.this) && getFeePresenter(BookBrowserFragment.this).isShowing()) {
                getFeePresenter(BookBrowserFragment.this).dismiss();
                return true;
            }

            int action = Util.getJNIMotionEventAction(ev);
            x = (int) ev.getX();
            y = (int) ev.getY();
            float offsetX = 0;
            float offsetY = 0;
            // View offsets are read only on API 14 and up. Below that, both coordinate pairs
            // passed on are the raw event coordinates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                offsetX = getViewOffset(BookBrowserFragment.this, bookView, true);
                offsetY = getViewOffset(BookBrowserFragment.this, bookView, false);
            }
            // The layout core sees every event before gesture detection, and it can claim the
            // event outright.
            if (layoutCore.onTouchEventBeforeGST(x, y, (int) (x + offsetX), (int) (y + offsetY), action)) {
                return true;
            }

            boolean result = false;
            try {
                // Exceptions from the platform detector are swallowed and treated as "not
                // handled", so the event still falls through to onTouchEventAfterGST.
                result = super.onTouchEvent(ev);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (result) {
                return true;
            }

            // This runs only when neither the layout core nor the detector consumed the event. The
            // method then returns false.
            layoutCore.onTouchEventAfterGST(x, y, (int) (x + offsetX), (int) (y + offsetY), action);
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing else runs once the host is finishing, including the ad resume calls and the read
        // timer.
        if (isFinishing()) {
            return;
        }
        if (mIsIdeaShown) {
            // 还原单次使用保护色的状态
            Util.forceChangeProtectEyesMIUILocal();
            if (null != currentWindow && currentWindow instanceof WindowReadMenuSetting) {
                ((WindowReadMenuSetting) currentWindow).updateEyeStatus();
            }
            mIsIdeaShown = false;
        }

        // Protect-eyes mode is switched off, and the settings window refreshed, when overlay
        // permission is missing.
        if (null != currentWindow && currentWindow instanceof WindowReadMenuSetting) {
            if (ConfigMgr.getInstance().getReadConfig().mProtectEyes && !Util.hasOverlayPermission()) {
                ConfigMgr.getInstance().getReadConfig().changeProtectEyes(false);
                ((WindowReadMenuSetting) currentWindow).updateEyeStatus();
            }
        }

        AdUtil.setPageResume(adView, true);
        AdUtil.setPageResume(readEndAdView, true);
        AdUtil.setPageResume(pageAdView, true);
        AdUtil.setPageResume(adViewBottom, true);
        AdUtil.setPageResume(chapterAdView, true);
        //计时器从新回到前台，重新开始计时
        if (isPaused && isBookOpenTracked) {
            resumeReadTiming();
        }
        isPaused = false;
        // Set on every resume, so elapsed time is measured from the latest return to the
        // foreground.
        startTime = SystemClock.uptimeMillis();
        if (canShowAd(false)) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }

        syncAutoOrder();
        initDictPlugin();
        if (checkSdcardBook()) {
            return;
        }

        // A pending status that is not valid closes the reader: the book item is released, then
        // finish() is called, and only then is the status reset.
        if (AppStatusManager.getInstance().isPending()) {
            autoOpenFlag = false;
            if (!AppStatusManager.getInstance().isValid()) {
                BookController.release(bookManager.getBookItem());
                finish();
                AppStatusManager.getInstance().reset();
                return;
            }
        }
        if (AutoOrderManager.getInstance().isRefreshPending()) {
            AutoOrderManager.getInstance().setRefreshPending(false);
        }
        //后台自动订阅处理
        if (AutoOrderManager.getInstance().isOrderSucceeded()) {
            finishing = true;
            if (AutoOrderManager.getInstance().isAutoOrder() && bookManager.getBookItem() != null) {
                bookManager.getBookItem().mAutoOrder = 1;
            }
            boolean isFree = AutoOrderManager.getInstance().isDownloadReady();
            String path = AutoOrderManager.getInstance().getFilePath();

            // With a chapter fee pending, the order state is cleared and the report is flushed
            // before the pages are refreshed, so the log entry is written after the flush.
            if (isChapFeePending) {
                AutoOrderManager.getInstance().clear();
                ReportManager.getInstance().flush();
                ReportManager.getInstance().log("chapFee,onResume,bookId=" + bookManager.getBookItem().mBookID + ",chapter=-9527");
                refreshPages(bookManager.getBookItem().mBookID, -9527);
            } else {
                // The item is marked as download status 3 with the order's URL only when the
                // download is ready and either the resource type is not 1 or the item's file
                // matches the order's path.
                if (isFree && (bookManager.getBookItem().mResourceType != 1 || bookManager.getBookItem().mFile.equals(path))) {
                    bookManager.getBookItem().mDownStatus = 3;
                    bookManager.getBookItem().mDownUrl = AutoOrderManager.getInstance().getDownloadUrl();
                }
                AutoOrderManager.getInstance().finishOrder();
            }
            // A type-1 book whose file differs from the order path stays open and only refreshes
            // the ad helper. Any other ready download finishes the reader, unless a chapter fee
            // was pending.
            if (isFree) {
                if (bookManager.getBookItem().mResourceType == 1 && !bookManager.getBookItem().mFile.equals(path)) {
                    if (adHelper != null) {
                        adHelper.refresh();
                    }
                } else {
                    if (!isChapFeePending) {
                        finish();
                        return;
                    }
                }
            }
            isChapFeePending = false;
        } else if (AutoSubscribeManager.getInstance().isSubscribed()) {
            autoOpenFlag = false;
            AutoSubscribeManager.getInstance().setSubscribed(false);
            finish();
            return;
        }
        if (BookStoreRefresher.getInstance().isRefreshPending()) {
            finishing = true;
            BookStoreRefresher.getInstance().setRefreshPending(false);
        }
        refreshEyeProtect();
        updateSystemBar();
        refreshReadSettings();
        restoreScreenTimeout();
        bookView.setEnabled(true);
        ExperienceOpenBookManager.getInstance().openBook(bookManager.getBookItem());
        hideNavigationBarIfNeeded();
        activity.setBrightnessToConfig();

        if (adHelper != null) {
            adHelper.refresh();
        }
        if (adHelper != null && adHelper.actionButton != null) {
            adHelper.actionButton.setEnabled(true);
        }

        // Auto scroll resumes only while the window with id 900000001 is not showing and
        // canShowAd(false) holds.
        if (layoutCore != null && mControl != null && null != mControl && !mControl.isShowing(900000001) && canShowAd(false)) {
            layoutCore.onResumeAutoScroll();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Restore runs only when the view is still translated and no 910038 message is already
            // queued to do it.
            if (bookDownloader != null && !getHandler().hasMessages(910038) && null != bookView && bookView.getTranslationY() != 0) {
                bookDownloader.restore(1);
            }
        }
        // The read timer and progress refresh run only when ttsController2 is absent or inactive.
        // Otherwise the timer keeps its current state.
        if (null == ttsController2 || !ttsController2.isActive()) {
            startReadTimer();

            // 重新进入阅读页面，如果有语音在播放，需要更新语音进度状态
            if (ttsController != null) {
                ttsController.refreshProgress();
            }
            autoPlayController.refreshProgress();
        }

        // A pending auto flip is consumed once, and currentChapter goes back to its -1 default.
        if (isAutoFlipping) {
            resumeChapterFee();
            isAutoFlipping = false;
            currentChapter = -1;
        }
        loadSerialNotify();
        if (bookCache != null && bookCache.isShowing()) {
            bookCache.refreshOnResume();
        }
        if (chapterEditDialog != null && chapterEditDialog.isShowing()) {
            chapterEditDialog.refreshOnResume();
        }

        if (readMenuBar != null && readMenuBar.isShown()) {
            readMenuBar.refreshChapUI();
        }

        if (readEndAdView != null) {
            AdUtil.setLifecycle(readEndAdView, "lifecycle_on_resume");
        }
        if (pageAdView != null) {
            AdUtil.setLifecycle(pageAdView, "lifecycle_on_resume");
        }
        if (adViewBottom != null) {
            AdUtil.setLifecycle(adViewBottom, "lifecycle_on_resume");
        }
        if (adView != null) {
            AdUtil.setLifecycle(adView, "lifecycle_on_resume");
        }
        if (chapterAdView != null) {
            // The chapter ad gets the accumulated read time in its bundle when a read timer
            // exists. Otherwise it gets the plain lifecycle call.
            if (readTimer != null) {
                Bundle b = new Bundle();
                b.putLong("read_time", readTimer.getReadTime());
                AdUtil.setLifecycle(chapterAdView, b, "lifecycle_on_resume");
            } else {
                AdUtil.setLifecycle(chapterAdView, "lifecycle_on_resume");
            }
        }
        if (bottomAdView != null) {
            AdUtil.setLifecycle(bottomAdView, "lifecycle_on_resume");
        }
        if (chapterEndAdView != null) {
            AdUtil.setLifecycle(chapterEndAdView, "lifecycle_on_resume");
        }
        showChapterAd();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any Throwable while building the book view or read state closes the activity instead of
        // leaving a half-initialised reader.
        try {
            initBookView();
            initReadState();
        } catch (Throwable e) {
            getActivity().finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 底部节点修正
     */
    public void adjustBottomView(View view) {
        if (view == null || view.findViewById(android.R.id.content) == null) {
            return;
        }
        if (activeWindow == null || activeWindow.getBottomView() == null) {
            return;
        }
        if (!isAutoReading) {
            return;
        }

        // The gap is measured once, on the first call, and reused after that. A measured gap of 0
        // looks unset, so it is measured again on every call.
        if (bottomOffset == 0) {
            bottomOffset = activeWindow.getBottom() - activeWindow.getBottomView().getBottom();
        }

        int bottomViewBottom = activeWindow.getBottomView().getBottom();
        int expectBottom = activeWindow.getBottom() - bottomOffset;

        // Shifts the bottom view so its bottom sits bottomOffset above the window bottom. For
        // example, a first measure of window 1920 and view 1800 gives an offset of 120. If the
        // window bottom later reads 2000 with the view still at 1800, the target is 1880 and the
        // view moves down by 80.
        activeWindow.getBottomView().offsetTopAndBottom(expectBottom - bottomViewBottom);
    }

    /**
     * 隐藏广告
     */
    public void hideReadPageAd() {
        AdUtil.hideReadPageAd(adView, null);
    }

    private void handleMenuEvent(MenuEvents.MenuEvent mMenuEvent) {
    }

    @Override
    public void setPageRect(RectF pageRect) {
        // A copy is stored, so later changes to the caller's rect do not reach this field. An
        // equal rect keeps the existing instance.
        if (pageRect != null && !pageRect.equals(this.pageRect)) {
            this.pageRect = new RectF(pageRect);
        }
    }

    public void bindAudioBean(final BookBrowserAudioBean bean, boolean hasMoreChapters) {
        if (!ideaGuideShown) {
            ideaGuideShown = true;
        }
        // 如果bean中的值不对，就直接不显示了
        if (bean == null || TextUtils.isEmpty(bean.bookId) || Integer.valueOf(bean.bookId) <= 0
                || StringUtil.isEmpty(bean.bookName)) {
            hideAudioLayout();
            chapterListShown = false;
        } else {
            // With no audio layout, a valid bean is neither stored nor shown, and chapterListShown
            // is left unchanged.
            if (audioLayout != null) {
                chapterListShown = true;
                audioBean = bean;

                audioLayout.setData(bean);
                audioLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        openClubDetailFor(BookBrowserFragment.this, bean);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                audioLayout.setOnPlayBtnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (bean.isPlaying()) {
                            getAudioLayout(BookBrowserFragment.this).pauseAudio();
                        } else {
                            // A net type of -1 shows the network error toast and stops there. The
                            // click is still tracked before returning.
                            if (-1 == Device.getNetType()) {
                                APP.showToast(com.vellelor.iReaderFree.R.string.tip_net_error);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }

                            // Resuming existing playback is tried first. Playback restarts from
                            // the bean only when the resume reports nothing playing.
                            boolean playing = getAudioLayout(BookBrowserFragment.this)
                                    .resumeAudio((BookBrowserPresenter) getPresenter(BookBrowserFragment.this));
                            if (!playing) {
                                ((BookBrowserPresenter) getPresenter2(BookBrowserFragment.this)).playAudio(bean, true);
                            }

                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);

                    }
                });
                audioLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideAudioLayout() {
    }

    public void startReadTimer() {
        if (readTimer != null) {
            // Counts as a recent start only when the last start was strictly between 0 and 2000 ms
            // ago (2 * 1000). A clock that moved backwards gives a negative gap, so it never
            // counts as recent. The restart is skipped only when both this holds and the timer is
            // already running.
            boolean stopLessThanOneMinite = System.currentTimeMillis() - lastRefreshTime > 0 && System.currentTimeMillis() - lastRefreshTime < 2 * 1000 ? true : false;
            boolean state = readTimer.isRunning();
            if (state && stopLessThanOneMinite) {
                return;
            }
            lastRefreshTime = System.currentTimeMillis();
            readTimer.setBookId(getBookIdText()).setSource(bookSourceTag).setChapterId(String.valueOf(getCurrentChapterId())).setBookSrc(bookManager.getBookItem().mBookSrc);

            readTimer.start();
            // Removing any pending 210001 before posting a new one keeps at most one in the queue.
            // Each start pushes the next tick to a full 60000 ms (one minute) after the latest
            // start.
            APP.removeMessage(210001);
            Message msg = Message.obtain();
            msg.what = 210001;
            APP.sendMessageDelay(msg, 60000L);
        }
    }

    public static class BookIdTask implements Runnable {
        public Integer bookId;

        public Integer getBookId() {
            return bookId;
        }

        public void setBookId(Integer bookId) {
            this.bookId = bookId;
        }

        @Override
        public void run() {
            // setBookId must be called before the task is posted, because the value is unboxed
            // here.
            ReadStat.record(DBAdapter.getInstance().queryBookID(getBookId().intValue()));
        }
    }

    public void refreshOnVisible(boolean visible) {
        if (visible && isPatchPageCurrent()) {
            hideNavigationBarIfNeeded();
        }
    }

    @Override
    public JNIHtmlItem onLoadPagePatchHtml(int bookID, int chapID, boolean isUC, boolean canLoadWebView) {
        return null;
    }

    @Override
    public JNIHtmlItem onLoadPageAdHtml(int bookID, int chapID, RectF rectScreen, RectF outRectPic, int adType, boolean canCall) {
        return null;
    }

    @Override
    public boolean enableGesture() {
        return false;
    }

    public void onSwitchFinished() {

    }

    @Override
    public void onNightChanged() {
    }

    public class ChapterDownloadCancelListener implements APP.OnCancelListener {

        @Override
        public void onCancel(Object arg) {
            // Cancelling a chapter download also stops auto scroll and tells the layout core the
            // chapter did not finish (false).
            ChapterDownloader.getInstance().cancel((String) arg);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    private final void applyMessageStrs(JNIMessageStrs msgs, Rect margin) {
    }

    @Override
    public void startActivity(Intent intent) {
        // The disable_exit_anim extra is true only in landscape. It is set on every launch from
        // this fragment.
        intent.putExtra("disable_exit_anim", getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("disable_exit_anim", getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.startActivityForResult(intent, requestCode);
        // The read timer is marked inactive after any launch for a result, which assumes readTimer
        // is set.
        readTimer.setActive(false);
    }

    public boolean hasBookId() {
        // Only a positive mBookID counts as a book id, so an id of 0 or a negative id returns
        // false.
        if (bookManager != null && bookManager.getBookItem() != null && bookManager.getBookItem().mBookID > 0)
            return true;
        else
            return false;
    }

    public void stopSpeech() {
        // Hiding is posted to the UI thread and happens only when the bar is showing. resumeSpeech
        // shows the bar with no such check.
        if (bottomBarWindow != null && bottomBarWindow.isShowing()) {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bottomBarWindow.hide();
                }
            });
        }
    }

    public void resumeSpeech() {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomBarWindow.show();
            }
        });

    }

    private void onSpeechState(boolean isSpeeching) {

    }

    private boolean isSpeechAllowed() {
        return false;
    }

    private void updateChapterState(boolean updateSelect) {
    }

    private void clearPendingState() {
    }

    private void showTip(String msg, boolean isError, boolean resetMenuState) {
    }

    private void resetReadState() {
    }

    private void refreshFooter() {
    }

    private void setMenuLocked(boolean locked) {
    }

    private void onChapterMessage(String title, String msg) {
    }

    private void onBookMessage(String msg) {
    }

    /**
     * Modes 0 to 3 have names. Any other mode returns null.
     */
    private String getPageTurnModeName(int mode) {
        switch (mode) {
            case 0:
                return "\u65e0\u7ffb\u9875\u6548\u679c";
            case 1:
                return "\u4eff\u771f\u7ffb\u9875";
            case 2:
                return "\u8986\u76d6\u7ffb\u9875";
            case 3:
                return "\u6ed1\u52a8\u7ffb\u9875";
            default:
                return null;
        }
    }

    public static class ButtonBrightnessHelper {
        /**
         * Holds a reference to the {@link WindowManager$LayoutParams#buttonBrightness} field.
         */
        public static Field buttonBrightnessField;

        /**
         * The field is looked up once and cached in a static. A failed lookup leaves it null, so
         * setButtonBrightness then does nothing, and the next call tries the lookup again.
         */
        public static boolean loadButtonBrightnessField() {
            if (buttonBrightnessField != null) {
                return true;
            }
            try {
                buttonBrightnessField = Class.forName("android.view.WindowManager$LayoutParams").getField("buttonBrightness");
                return true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return false;
        }

        public static void setButtonBrightness(WindowManager.LayoutParams layoutParams, float brightness) {
            // This does nothing until loadButtonBrightnessField has succeeded.
            if (buttonBrightnessField == null) {
                return;
            }
            try {
                buttonBrightnessField.setFloat(layoutParams, brightness);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }


    public static abstract class FragmentRunnable implements Runnable {
        public WeakReference<BookBrowserFragment> fragmentWeakReference;

        /**
         * A weak reference keeps a queued runnable from holding the fragment alive. getFragment
         * returns null once the fragment has been collected.
         */
        public FragmentRunnable(BookBrowserFragment f) {
            this.fragmentWeakReference = new WeakReference<BookBrowserFragment>(f);
        }

        public BookBrowserFragment getFragment() {
            return fragmentWeakReference.get();
        }
    }

    public class CloseOnCancelListener implements APP.OnCancelListener {
        @Override
        public void onCancel(Object arg) {
            // The speak index is set before the activity finishes.
            setSpeakIndex(BookBrowserFragment.this, 2);
            getActivity().finish();
        }
    }

    public class DelayedPageRunnable implements Runnable {
        public int page;

        public void setPage(int page) {
            this.page = page;
        }

        @Override
        public void run() {
            BookBrowserFragment.setPage(BookBrowserFragment.this, page);
        }
    }

    public class ExtraKeys {
        public static final String callbackKey = "callback";
        public static final String dataKey = "data";
        public static final String beforeCloseKey = "before_close";
        public static final String locationKey = "location";
    }

    public class VolumeKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // While any window is shown, volume keys return false so the system handles them and
            // the page does not turn.
            if (getWindowControl(BookBrowserFragment.this).hasShowWindow() && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                return false;
            }
            // Only the ACTION_DOWN of a volume key goes through the footer, speech and video
            // check. The key-up and all other keys go straight to the layout core.
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!setFooterShown(BookBrowserFragment.this, false)) {
                    stopSpeech();
                    if (!isNightEnabled(BookBrowserFragment.this)) {
                        if (checkAndUpdate(BookBrowserFragment.this, "VIDEOFREE", "VIDEOVOLUMEKEY", false)) {
                            return true;
                        }
                    }
                }

            }
            int mKeyCode = Util.getJNIKeyEventCode(event);
            int mkeyAction = Util.getJNIKeyEventAction(event);
            // Key codes and actions are converted to the core's own values before they are
            // forwarded.
            return layoutCore.onKey(mKeyCode, mkeyAction);
        }
    }

    public static class ConfigChangeListener implements IdeaManager.OnConfigChangeListener {
        public WeakReference<BookBrowserFragment> bookRef;

        public ConfigChangeListener(BookBrowserFragment book) {
            this.bookRef = new WeakReference<BookBrowserFragment>(book);
        }

        @Override
        public void onConfigChanged(boolean isNight, ArrayList<Integer> changedBooks) {
            // The change is applied only while the fragment and its layout core are alive and this
            // fragment's book index is among the changed books.
            if (null != bookRef && null != bookRef.get() && null != bookRef.get().layoutCore && changedBooks.contains(BookBrowserFragment.getBookIndex(bookRef.get()))) {
                bookRef.get().layoutCore.applyConfigChange();
            }
        }
    }


}
