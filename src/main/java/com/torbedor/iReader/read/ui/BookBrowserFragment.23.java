package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import book.EditableReadingBook;
import book.ReadingBook;
import browser.BrowserLauncher;
import catalog.CatalogWindow;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.Listener_Flying;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;

import dialog.ReadDialogFactory;
import guide.ConsentChecker;
import guide.GuideHelper;
import ideasync.IdeaSyncManager;
import java.util.ArrayList;
import java.util.Map;
import login.LoginHelper;
import menu.ReadMenuHelper;
import pluginlaunch.PluginManager2;
import pluginupdate.PluginUpdater;
import pluginupdate.PluginUpdaterImpl;
import presenter.BookBrowserPresenter;
import readmenu.AdHelper;
import readmenu.AutoScroller;
import readmenu.BookDownloader;
import readmenu.BookKeyHandler;
import readmenu.ChapterHelper;
import detail.FragmentCallback;
import readmenu.PageHelper;
import readmenu.ReadPopupMenu;
import readstat.ReadStatHelper;
import readview.ReadViewHelper;
import stat.ReadLogger;
import analytics.GdtActionHelper;
import analytics.SensorsTracker;
import vip.VipHelper;

// Reading screen fragment. This part opens the reading menu bar and wires up its listeners.
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, FragmentCallback {
    public ReadingBook bookManager;
    public GuideHelper guideHelper;
    public boolean mIsStopped;
    public boolean mIsResumed;
    public String mBookPath;
    public String mBookName;
    public SystemBarTintManager systemBarTintManager;
    public String mChapterName;
    public GalleryManager galleryManager;
    public boolean mIsFirstShow;
    public boolean mIsGuideShowing;
    public boolean mIsMenuShowing;
    public boolean mIsScreenOn;
    public boolean mIsTtsRunning;
    public IAdView mBottomAdView;
    public boolean mIsAutoScroll;
    public boolean mIsLoaded;
    public LayoutCore layoutCore;
    public IAdView mInsertAdView;
    public ConfigChanger configChanger;
    public HighLighter highLighter;
    public Searcher searcher;
    public String mBookKey;
    public ReadViewHelper mReadViewHelper;
    public AutoScroller mAutoScroller;
    public ChapterHelper mChapterHelper;
    public boolean mIsFromShelf;
    public CountDownTimer countDownTimer;
    public View.OnKeyListener keyListener;
    public JNIDividePageCallback dividePageCallback;
    public BroadcastReceiver timeReceiver;
    public GestureDetector gestureDetector;
    public BookKeyHandler bookKeyHandler;
    public AdHelper mAdHelper;
    public PageHelper mPageHelper;
    public ViewHighLight viewHighLight;
    public long mOpenTime;
    public NightShadowBookBrowserFrameLayout frameLayout;
    public long mReadStartTime;
    public CatalogWindow catalogWindow;
    public LayoutInflater layoutInflater;
    public boolean mIsOnline;
    public String mFromPage;
    public String mSourceType;
    public boolean mIsEnterAnimEnd;
    public WindowBase mMenuWindow;
    public boolean mIsDestroyed;
    public WindowBase mSettingWindow;
    public Rect mVisibleRect;
    public BookHighLight bookHighLight;
    public WindowBase mPopupWindow;
    public WindowCustomBackgroundTheme customBackgroundThemeWindow;
    public long mLastReadTime;
    public AbsWindow currentWindow;
    public BookDownloader mBookDownloader;
    public int mChapterIndex = -1;
    public int mPageIndex = -1;
    public Time mTime = new Time();
    public boolean mIsRefreshing = false;
    public MotionEvent mDownEvent = null;
    public MotionEvent mUpEvent = null;
    public boolean mIsFirstResume = true;
    public boolean mIsTouching = false;
    public ReadMenuHelper mMenuHelper = new ReadMenuHelper();
    public boolean mIsShowGuide = true;
    public boolean mIsClosing = false;
    public String mPageKey = "";
    public ArrayMap<String, String> mExtraParams = new ArrayMap<>();
    public boolean mIsAudioShown = false;
    public int mTurnMode = 1;
    public int mLastChapterId = -1;

    public void openReadMenu() {
        if (layoutCore == null || !layoutCore.isBookOpened()) {
            return;
        }

        if (guideHelper != null && guideHelper.isShowing()) {
            return;
        }

        //评论等引导
        frameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The guide needs a book id other than 0 and a current page that accepts ideas.
                if (bookManager == null || bookManager.getBookInfo() == null || bookManager.getBookInfo().mBookID == 0)
                    return;
                //判断当前有没有修改权限
                if (!layoutCore.isCurtPageSupportWriteIdea())
                    return;

                // The guide is shown only if ConsentChecker allows this key.
                if (!ConsentChecker.check("guide_idea_menu_bottom", 1001)) {
                    return;
                }
                // The guide helper is created on first use and shared with the gift guide below.
                if (getGuidePresenter(BookBrowserFragment.this) == null)
                    setGuidePresenter(BookBrowserFragment.this, new GuideHelper());
                getGuidePresenter(BookBrowserFragment.this).show(getActivity(), getRootLayout(BookBrowserFragment.this),
                        "guide_idea_menu_bottom");
            }
        }, 200L);
        // TTS is released on every call, before the open-or-close decision, so closing the menu
        // also goes through it.
        releaseTts();
        // This method toggles: calling it while the menu is open closes it. The id here is the one
        // the bar is shown under near the end of the method.
        if (mControl.canCloseMenu()) {
            mControl.dissmiss(900000000);
            return;
        }
        // Another popup (900000004) is closed so the menu can open in its place
        if (!mControl.canOpenMenu()) {
            if (!mControl.isShowing(900000004)) {
                return;
            }
            mControl.dissmiss(900000004);
        }
        // Captured before posting so the runnable uses the mode at call time. It also sets the
        // delay below: 100 ms when immersive, 0 ms otherwise.
        final boolean immersive = isImmersiveMode();
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The open and close checks are repeated here because window state can change
                // during the delay. If a menu opened in the meantime, this call closes it instead
                // of stacking a second one.
                if (getWindowControl3(BookBrowserFragment.this).canCloseMenu()) {
                    getCloseMenuControl(BookBrowserFragment.this).dissmiss(900000000);
                    return;
                }
                if (!getControlForBookmark(BookBrowserFragment.this).canOpenMenu()) {
                    if (!getPageControl(BookBrowserFragment.this).isShowing(900000004)) {
                        return;
                    }
                    getMenuControl2(BookBrowserFragment.this).dissmiss(900000004);
                }
                SystemBarUtil.openNavigationBar(getActivity());
                boolean hideAudioTip = bookManager instanceof EditableReadingBook
                        && ((EditableReadingBook) bookManager).isEditable();
                int maxValue = getReadMenuBar(BookBrowserFragment.this) != null ? getReadMenuBar(BookBrowserFragment.this).mMaxValue : 0;
                int minValue = getReadMenuBar(BookBrowserFragment.this) != null ? getReadMenuBar(BookBrowserFragment.this).mMinValue : 0;
                int progress = getReadMenuBar(BookBrowserFragment.this) != null ? getReadMenuBar(BookBrowserFragment.this).mCurProgress : 0;
                // When isMarkedFinishing is true, both flags are decided by it alone: the download
                // flag is true and the task flag is false. Otherwise the task flag comes from
                // Util.hasTask.
                boolean hasBookNeedDownChap = isMarkedFinishing(BookBrowserFragment.this) || isBookReady(BookBrowserFragment.this);
                boolean hasBookDoTask = isMarkedFinishing(BookBrowserFragment.this) ? false : Util.hasTask(bookManager);
                // A new bar is built on every open. The idea entry is enabled only when the page
                // accepts ideas and is not a patch page. Editable books hide the audio tip.
                setReadMenuBar(BookBrowserFragment.this, new ReadMenu_Bar(getActivity(), bookManager.getBookInfo().mBookID,
                        layoutCore.isCurtPageSupportWriteIdea() && !isPatchPageCurrent(), hideAudioTip));
                getReadMenuBar(BookBrowserFragment.this).setHasTask(hasBookDoTask);
                getReadMenuBar(BookBrowserFragment.this).setHasNeedDownChap(hasBookNeedDownChap);
                getReadMenuBar(BookBrowserFragment.this).setBookVip(getOverlayFlag());
                getReadMenuBar(BookBrowserFragment.this).setProgress(maxValue, minValue, progress);
                getReadMenuBar(BookBrowserFragment.this).isImmersive = immersive;
                // The add-to-shelf button shows only when isPageTurning is false, canTurnPage is
                // false and isLoadingChapter is true. Item 18 sets the page-turning flag to true,
                // so every bar built after that hides the button and shows the added status.
                getReadMenuBar(BookBrowserFragment.this).setAddBkVisible(!isPageTurning(BookBrowserFragment.this)
                        && !canTurnPage(BookBrowserFragment.this) && isLoadingChapter(BookBrowserFragment.this));
                getReadMenuBar(BookBrowserFragment.this).setHasAddBkStatus(isPageTurning(BookBrowserFragment.this)
                        || !isLoadingChapter(BookBrowserFragment.this));
                getReadMenuBar(BookBrowserFragment.this).setShowSlideTipView(isMarkedFinishing(BookBrowserFragment.this)
                        && isPatchPageCurrent());

                // Swipe paging on the bar is wired only on a patch page with the finishing flag
                // set. Left goes to the next page and right to the previous one. layoutCore is
                // checked again because a swipe can arrive after it is cleared.
                if (isMarkedFinishing(BookBrowserFragment.this) && isPatchPageCurrent()) {
                    getReadMenuBar(BookBrowserFragment.this).setFlyListener(new Listener_Flying() {
                        @Override
                        public void onFlyingLeft() {
                            if (null != layoutCore) {
                                layoutCore.onNextPage(0, 0);
                            }
                        }

                        @Override
                        public void onFlyingRight() {
                            if (null != layoutCore) {
                                layoutCore.onPrevPage(0, 0);
                            }
                        }
                    });
                }
                getReadMenuBar(BookBrowserFragment.this).setRelationTingVisible(isSelectionPending(BookBrowserFragment.this));
                // Night mode is derived from the theme name prefix. For example,
                // "theme_bg_yejian_x" sets the flag and checks the bar's night box.
                setFinishedFlag(BookBrowserFragment.this,
                        ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian"));
                getReadMenuBar(BookBrowserFragment.this).setNightCheck(isFinishedFlag(BookBrowserFragment.this));
                getReadMenuBar(BookBrowserFragment.this).setMenuOpenCloseListener(new ReadMenu_Bar.MenuOpenCloseListener() {
                    @Override
                    public void menuOpen(int windowId) {
                        // Opening a sub-window clears the menu-guide flag so it does not show
                        // again.
                        if (isMenuGuideShown(BookBrowserFragment.this)) {
                            setMenuGuideShown(BookBrowserFragment.this, false);
                        }
                        ReadLogger.logClick("19-202-300-401-501-e", getBookIdText(), "reading_set");
                    }

                    @Override
                    public void menuClose(int windowId) {

                    }
                });

                setCurrentWindow(BookBrowserFragment.this, getReadMenuBar(BookBrowserFragment.this));
                LOG.I("LOG", "----- mEnableShowSysBar:" + ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
                // When the system bar is hidden while reading, opening the menu shows it. onClosed
                // hides it again under the same config check, so the two branches must stay
                // paired.
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    SystemBarUtil.setSystemBarEnabled(getSystemBarTintManager(BookBrowserFragment.this), true);
                    SystemBarUtil.setNavigationBarColor(getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());
                    getTxtActivity(BookBrowserFragment.this).showSystemStatusBar();
                    if (!APP.isInMultiWindowMode) {
                        // The top padding is the fixed menu head height. In multi-window mode it
                        // is the actual status bar height instead.
                        getReadMenuBar(BookBrowserFragment.this).setBarPadding(IMenu.MENU_HEAD_HEI);
                    } else {
                        getReadMenuBar(BookBrowserFragment.this).setBarPadding(getStatusBarHeight(getActivity()));
                    }
                }
                getReadMenuBar(BookBrowserFragment.this).setMenus(IMenu.initReadMenu());
                // The page text is taken once, when the menu is built. The idea dialog therefore
                // quotes the page that was showing then, even if the page changes before the
                // button is tapped.
                final String pageContent = layoutCore.getPageContent();
                getReadMenuBar(BookBrowserFragment.this).setIdeaOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Repeated quick taps are ignored so only one dialog opens.
                        if (Util.inQuickClick()) {
                            return;
                        }
                        // On a fee page only a toast is shown and no idea dialog opens.
                        if (layoutCore.isHtmlFeePageCur()) {
                            APP.showToast(R.string.book_pre_read_idea);
                            return;
                        }
                        // The dialog is built only after login succeeds. If the user is not logged
                        // in, LoginHelper handles that first.
                        LoginHelper.runAfterLogin(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                String selectText = pageContent;
                                String hint = APP.getString(R.string.idea_dialog_edit_hint);

                                boolean onlyForself = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;

                                // The fifth flag is true only for a book id greater than 0. Ids of
                                // 0 or less, or a missing book, pass false.
                                final Bundle bundle = ReadDialogFactory.createIdeaBundle(selectText, hint, "", onlyForself,
                                        (bookManager == null || bookManager.getBookInfo() == null || bookManager.getBookInfo().mBookID <= 0) ? false : true, true);

                                restoreState(BookBrowserFragment.this, bundle);
                                setIdeaDialog(BookBrowserFragment.this, new ReadDialogFactory(getActivity(), new ReadDialogFactory.OnIdeaSubmitListener() {
                                    @Override
                                    public void onIdeaSubmit(String idea, String quote, boolean onlyForself) {
                                        // Dialog window 900000002 is closed and the idea is sent
                                        // even when it is empty. The follow-up open and the sync
                                        // refresh run only for non-empty text.
                                        getWindowControl5(BookBrowserFragment.this).dissmiss(900000002);
                                        sendIdea(BookBrowserFragment.this, idea, quote, onlyForself);
                                        if (TextUtils.isEmpty(idea)) {
                                            return;
                                        }
                                        openBookByKey(BookBrowserFragment.this, idea, quote, onlyForself);
                                        IdeaSyncManager.getInstance().refresh();
                                    }
                                }, bundle));
                                getIdeaDialog(BookBrowserFragment.this).show();

                                ArrayMap<String, String> map = new ArrayMap<>();
                                map.put("way", "0");
                                BEvent.event("bkmu_idea", map);
                                SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "阅读器操作", "想法按钮");

                                // The menu is closed after the dialog is shown, and only if it is
                                // still open.
                                if (getWindowControl6(BookBrowserFragment.this).canCloseMenu()) {
                                    getWindowControl7(BookBrowserFragment.this).dissmiss(900000000);
                                }
                            }
                        });
                    }
                });
                getReadMenuBar(BookBrowserFragment.this).setListenerWindowStatus(new ListenerWindowStatus() {
                    @Override
                    public void onOpened(int id) {

                    }

                    @Override
                    public void onClosed(int id) {
                        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                            SystemBarUtil.setSystemBarEnabled(getSystemBarTintManager(BookBrowserFragment.this), false);
                            getTxtActivity(BookBrowserFragment.this).hideSystemStatusBar();
                        }

                        // The navigation bar closes only when window 900000001 is not showing and
                        // the activity is still alive.
                        if (!getWindowControl4(BookBrowserFragment.this).isShowing(900000001)
                                && getActivity() != null && !getActivity().isFinishing()) {
                            SystemBarUtil.closeNavigationBar(getActivity());
                        }
                    }
                });

                getReadMenuBar(BookBrowserFragment.this).setListenerMenuBar(new ListenerMenuBar() {
                    @Override
                    public void onMenuBar(int windowId, int itemId, int x, int y) {
                        switch (itemId) {
                            case 1:
                                BEvent.event("bkmu01");
                                getControl(BookBrowserFragment.this).dissmiss(windowId);
                                // The menu is dismissed first. 100 ms later the fragment either
                                // opens the recorded book or finishes.
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
                                            Integer recordBookId = ChapterRecBookManager.getInstance().getRecordBookId();
                                            ChapterRecBookManager.getInstance().setOpenBookId(recordBookId);
                                            openRecordBook(BookBrowserFragment.this, recordBookId);
                                        } else {
                                            finish();
                                        }
                                    }
                                }, 100L);
                                break;
                            case 2:
                                BEvent.event("bkmu02");
                                ensureCheck(BookBrowserFragment.this);
                                break;
                            case 3:
                                if (layoutCore.isHtmlFeePageCur()) {
                                    APP.showToast(R.string.book_pre_read_book_mark);
                                    return;
                                }

                                BEvent.event("bkmu03");
                                TaskMgr.getInstance().addFeatureTask(7);
                                // A true result from addBookMark shows the failure toast.
                                // addBookMarkAt is tried only when addBookMark returns false.
                                if (bookManager.addBookMark(null, 0.0F, 0.0F)) {
                                    APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
                                } else if (bookManager.addBookMarkAt(null, 0.0F, 0.0F)) {
                                    if (getHighLighter(BookBrowserFragment.this) != null) {
                                        getHighLighter(BookBrowserFragment.this).setBookMarks(bookManager.getBookMarks());
                                    }
                                    // The page is repainted to show the mark, except in effect
                                    // mode 3 with a single page.
                                    if (layoutCore.getcurrentEffectMode() != 3 || layoutCore.isTwoPage()) {
                                        layoutCore.onRefreshPage(false);
                                    }
                                } else {
                                    APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
                                }
                                SystemBarUtil.closeNavigationBar(getActivity());
                                break;
                            case 4: {
                                ReadLogger.logClick("19-202-300-401-502-e", getBookIdText(), "reading_interact");
                                // The popup is placed using the tap's y position and an offset of
                                // 136 dp.
                                int dipToPixel = Util.dipToPixel(APP.getAppContext(), 136);
                                ReadPopupMenu popupMenu = new ReadPopupMenu(bookManager);
                                FragmentActivity activity = getActivity();
                                WindowControl control = getPopupControl(BookBrowserFragment.this);
                                // The first flag requires a non-local book with mBookOverStatus 0
                                // and a book id other than 0.
                                popupMenu.show(activity, control, this,
                                        bookManager != null && !bookManager.isLocalBook()
                                                && bookManager.getBookInfo().mBookOverStatus == 0
                                                && bookManager.getBookInfo().mBookID != 0,
                                        hasPayPermission(BookBrowserFragment.this), true, true, y, dipToPixel,
                                        getHighLighter(BookBrowserFragment.this).currPageIsHasBookMark(), true);
                                SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "顶部菜单操作", "...菜单");
                                break;
                            }
                            case 6:
                                getWindowControl12(BookBrowserFragment.this).dissmiss(windowId);
                                ((BookBrowserPresenter) getMenuPresenter(BookBrowserFragment.this)).onMenuItemCancelled();
                                break;
                            case 8:
                                if (bookManager != null && bookManager.getBookInfo() != null && bookManager.getBookInfo().mBookID > 0) {
                                    // The per-book recent circle count is reset to 0 before
                                    // opening, only for a positive book id. For example, id 42
                                    // resets "circle_recent_count42".
                                    SPHelper.getInstance().setInt("circle_recent_count" + bookManager.getBookInfo().mBookID, 0);
                                }
                                openCircle(BookBrowserFragment.this);
                                break;
                            case 9: {
                                SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "顶部菜单操作", "听书");
                                // The menu is dismissed if the player opens; otherwise the bar
                                // closes without animation.
                                if (openTtsPlayer(BookBrowserFragment.this, false)) {
                                    getTtsMenuControl(BookBrowserFragment.this).dissmiss(windowId);
                                } else {
                                    getReadMenuBar(BookBrowserFragment.this).closeWithoutAnimation();
                                }
                                // When TTS is allowed, it starts if the user has the right, or a
                                // reward video is offered instead. If TTS is not allowed, a toast
                                // is shown and nothing else happens.
                                if (bookManager != null && bookManager.isTtsEnabled()) {
                                    boolean hasRight = hasTtsRight(BookBrowserFragment.this);
                                    if (hasRight) {
                                        startTts(BookBrowserFragment.this);
                                    } else {
                                        showRewardVideo(BookBrowserFragment.this, "VIDEOFREE", "VIDEOTTS");
                                    }
                                    // A logging failure must not interrupt starting TTS.
                                    try {
                                        ReadLogger.logSwitch(getBookIdText(), "tts", hasRight);
                                    } catch (Throwable e) {
                                        // statistics failures are ignored
                                    }
                                    break;
                                }
                                APP.showToast(R.string.book_forbiden_tts);
                                return;
                            }
                            case 10:
                                BEvent.event("check_issues");
                                openFeedback(BookBrowserFragment.this, windowId);
                                break;
                            case 11:
                                SystemBarUtil.closeNavigationBar(getActivity());
                                break;
                            case 12: {
                                ArrayMap<String, String> map = new ArrayMap<>();
                                map.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                                map.put("bid", String.valueOf(bookManager.getBookInfo().mBookID));
                                // The chapter number sent is 1-based: chapter index 0 is sent as
                                // "1".
                                map.put("cid", String.valueOf(layoutCore.getChapIndexCur() + 1));
                                map.put("type", "book");
                                BEvent.event("bkReward", map);

                                // The book id is appended directly to the base URL. For example,
                                // id 123 gives base + "123&pk=client_reReward&type=book".
                                String url = URL.URL_BOOK_REWARD + bookManager.getBookInfo().mBookID + "&pk=client_reReward&type=book";
                                BrowserLauncher.openUrl(getActivity(), url, false, false);
                                break;
                            }
                            case 14:
                                //隐藏
                                SPHelper.getInstance().setIdeaSwitch(false);
                                // Only the idea switch is turned off here; showing ideas again
                                // (case 15) also refreshes the bottom bar.
                                scheduleHideAd();
                                SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "顶部...菜单操作", "隐藏想法");
                                ReadLogger.logAction(getBookIdText(), "hide_idea");
                                break;
                            case 15:
                                //显示
                                SPHelper.getInstance().setIdeaSwitch(true);
                                // The bottom bar receives getBookIndex plus one.
                                getBottomBar(BookBrowserFragment.this).update(getBookIndex(BookBrowserFragment.this) + 1,
                                        getConfigListener(BookBrowserFragment.this));
                                scheduleHideAd();
                                SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "顶部...菜单操作", "显示想法");
                                ReadLogger.logAction(getBookIdText(), "show_idea");
                                break;
                            case 16: {
                                BEvent.event("bkmu03");

                                TaskMgr.getInstance().addFeatureTask(7);

                                ArrayList<BookMark> list = new ArrayList<>();
                                // Matching marks are first copied into a separate list. Removing
                                // them from the highlighter's list during this loop would change
                                // the collection being iterated.
                                for (BookMark bookMark : getHighLighter(BookBrowserFragment.this).getBookMarks()) {
                                    if (layoutCore.isPositionInCurPage(bookMark.mPositon))
                                        list.add(bookMark);
                                }

                                if (list.size() > 0) {
                                    // If storage removal succeeds, the highlighter drops the same
                                    // marks. If it fails, the highlighter reloads the stored marks
                                    // so it matches storage either way. A page with no marks
                                    // changes nothing and only closes the navigation bar.
                                    if (bookManager.removeBookMarks(list)) {
                                        getHighLighter(BookBrowserFragment.this).getBookMarks().removeAll(list);
                                        notifyBookMarksRemoved(BookBrowserFragment.this, list);
                                    } else {
                                        getHighLighter(BookBrowserFragment.this).setBookMarks(bookManager.getBookMarks());
                                    }
                                    if (layoutCore.getcurrentEffectMode() != 3 || layoutCore.isTwoPage()) {
                                        layoutCore.onRefreshPage(false);
                                    }
                                }
                                SystemBarUtil.closeNavigationBar(getActivity());
                                break;
                            }
                            case 17: {
                                SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "顶部...菜单操作", "书籍详情");
                                Bundle bundle = new Bundle();
                                bundle.putString("bookid", getBookIdText());
                                bundle.putString("previous_page", "阅读页菜单");
                                // The book detail page opens with request code -1.
                                PluginManager2.openPlugin(APP.getCurrActivity(),
                                        "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", bundle, -1, true);
                                break;
                            }
                            case 18:
                                getDialogWindowControl(BookBrowserFragment.this).dissmiss(windowId);
                                // The success toast is shown before the flag check. The flag is
                                // set to true in both branches, but tracking runs only in the
                                // first one.
                                APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
                                if (!isPageTurning(BookBrowserFragment.this) && isLoadingChapter(BookBrowserFragment.this)) {
                                    setPageTurning(BookBrowserFragment.this, true);

                                    SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "顶部菜单操作", "加入书架");
                                    SensorsTracker.trackJoinBookshelf(getBookKey(BookBrowserFragment.this), true, "阅读页菜单");

                                    GdtActionHelper.logAddToWishlist();

                                    ReadLogger.logAction(getBookIdText(), "add_bookcase");

                                } else {
                                    setPageTurning(BookBrowserFragment.this, true);
                                    return;
                                }
                                break;
                            case 21:
                                // Users who are not logged in go to login and the request is not
                                // sent.
                                if (!PluginRely.isLoginSuccess()) {
                                    PluginRely.login(getActivity());
                                    return;
                                }
                                // VIP users and users with pay permission get the update request;
                                // everyone else sees the push permission dialog.
                                if (VipHelper.isVip() || hasPayPermission(BookBrowserFragment.this)) {
                                    requestUpdateNotify();
                                } else {
                                    showPushPermissionDialog();
                                }
                                break;
                            case 22:
                                openShareWindow(BookBrowserFragment.this);
                                break;
                            case 23:
                                getControlForAlert(BookBrowserFragment.this).dissmiss(windowId);
                                ((BookBrowserPresenter) getAlertPresenter(BookBrowserFragment.this)).onAlertMenuClick();
                                break;
                            case 24:
                                getControlForChapter(BookBrowserFragment.this).dissmiss(windowId);
                                SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "顶部菜单操作", "下载");
                                startDownload(BookBrowserFragment.this);
                                break;
                            case 38:
                                getWindowControl9(BookBrowserFragment.this).dissmiss(windowId);
                                openTtsTimer(BookBrowserFragment.this);
                                break;
                            case 39:
                                getWindowControl8(BookBrowserFragment.this).dissmiss(windowId);
                                // The club detail opens only when audio data exists; the window is
                                // dismissed in either case.
                                if (getAudioBean(BookBrowserFragment.this) != null) {
                                    openClubDetailFor(BookBrowserFragment.this, getAudioBean(BookBrowserFragment.this));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });


                getReadMenuBar(BookBrowserFragment.this).setIWindowMenu(new IWindowMenu() {
                    @Override
                    public void onClickItem(MenuItem item, View v) {
                        if (null == item) return;
                        switch (item.mId) {
                            case 1:// 设置
                                ReadLogger.logAction(getBookIdText(), "setting");
                                SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "阅读器操作", "阅读设置");
                                refreshCurrentPage(BookBrowserFragment.this);
                                break;
                            case 3:
                                if (bookManager != null && bookManager.getBookInfo() != null)
                                    ReadStatHelper.logStat("reading", bookManager.getBookInfo().mName, getBookId3(BookBrowserFragment.this),
                                            "light", "亮度", "button_bar", "底部按钮栏", null);
                                refreshSpeech(BookBrowserFragment.this);
                                break;
                            case 5:// 目录
                                SystemBarUtil.closeNavigationBar(getActivity());
                                // Logging and turning off text selection are delayed 200 ms, after
                                // the navigation bar close is issued.
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ReadLogger.logAction(getBookIdText(), "directory");
                                        SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "阅读器操作", "目录");
                                        setTextSelectable(BookBrowserFragment.this, false);
                                    }
                                }, 200L);
                                break;
                            case 6:
                                showProgressWindow(BookBrowserFragment.this);
                                break;
                            case 7:
                                showMoreWindow(BookBrowserFragment.this);
                                break;
                            case 9:
                                showTtsWindow(BookBrowserFragment.this);
                                break;
                            case 14:
                                showAutoScrollWindow(BookBrowserFragment.this);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onLongClickItem(MenuItem item, View view) {

                    }
                });

                getReadMenuBar(BookBrowserFragment.this).setIRedPointListener(new WindowMenu_Bar.IRedPointListener() {
                    @Override
                    public void onViewShow(int id, View view) {
                        switch (id) {
                            case 4:
                                // The red dot on item 4 shows only when at least one new popup
                                // item exists.
                                int count = ReadPopupMenu.countNewItems(getBookId2());
                                if (count > 0) {
                                    view.setVisibility(View.VISIBLE);
                                } else {
                                    view.setVisibility(View.GONE);
                                }
                                break;
                            case 9:
                                // 听书
                                // 判断听书插件的文件是否已经下载完毕，但是没有安装。
                                String path = FileDownloadConfig.getDownloadFullPath("plugin_tts");
                                FileDownload infoTts = FileDownloadManager.getInstance().getTask(path);
                                float mlocalVersion = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0.0F);
                                PluginUpdater updaterTts = new PluginUpdaterImpl("plugin_tts");
                                double netVersionTts = PluginUtil.getPluginNewestVersion("plugin_tts");

                                // The TTS red dot needs a download task, a local version below the
                                // network version, and an update reported by the updater. The
                                // stored version defaults to 0.0 when absent, so any positive
                                // network version counts as newer.
                                if (infoTts != null && mlocalVersion < netVersionTts && updaterTts.hasUpdate(netVersionTts)) {
                                    // 插件下载完毕，未安装。
                                    view.setVisibility(View.VISIBLE);
                                } else {
                                    view.setVisibility(View.GONE);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

                getReadMenuBar(BookBrowserFragment.this).setAudioShowClickListener(new PlayTrendsView.AudioShowListener() {
                    @Override
                    public void onShow() {
                        // The expose event is sent only while the shown flag is false, and the
                        // flag is set right after.
                        if (!getReadEndShown(BookBrowserFragment.this)) {
                            Map<String, String> params = new ArrayMap<>();
                            params.put("page_type", "reading");
                            params.put("page_key", getBookIdText());
                            params.put("cli_res_type", "expose");
                            params.put("block_type", "fn_play");

                            BEvent.showEvent(params, true, null);
                            setReadEndShown(BookBrowserFragment.this, true);
                        }
                    }

                    @Override
                    public void onClick() {
                        Map<String, String> params = new ArrayMap<>();
                        params.put("page_type", "reading");
                        params.put("page_key", getBookIdText());
                        params.put("cli_res_type", "fn_play");

                        BEvent.clickEvent(params, true, null);
                    }
                });
                // The bar is shown under id 900000000, the id that the close paths above dismiss.
                getWindowController(BookBrowserFragment.this).show(900000000, getReadMenuBar(BookBrowserFragment.this));
                setPaused(BookBrowserFragment.this, false);
                // Resource type 1 marks the bar as a magazine; book types 10 and 24 show the
                // pack-order entry.
                getReadMenuBar(BookBrowserFragment.this).isMagazine(bookManager.getBookInfo().mResourceType == 1);
                if (bookManager.getBookInfo().mType == 10 || bookManager.getBookInfo().mType == 24) {
                    getReadMenuBar(BookBrowserFragment.this).VISIBLEPackOrder();
                }

                // The cache entry is hidden unless isSpecialBookType is true.
                if (!isSpecialBookType()) {
                    getReadMenuBar(BookBrowserFragment.this).setCacheGone();
                }

                //弹出送礼物的气泡引导
                getRootLayout(BookBrowserFragment.this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The gift guide needs a book id other than 0, the "guide_send_gift" flag
                        // still false, an editable book, and a gift shown on the bar. A null bar
                        // does not block it.
                        if (bookManager == null || bookManager.getBookInfo() == null || bookManager.getBookInfo().mBookID == 0)
                            return;
                        // 引导显示过了
                        if (SPHelperTemp.getInstance().getBoolean("guide_send_gift", false))
                            return;
                        if (!(bookManager instanceof EditableReadingBook && ((EditableReadingBook) bookManager).isEditable()))
                            return;
                        if (getReadMenuBar(BookBrowserFragment.this) != null
                                && !getReadMenuBar(BookBrowserFragment.this).isGiftShown()) {
                            return;
                        }

                        if (getGuidePresenter(BookBrowserFragment.this) == null)
                            setGuidePresenter(BookBrowserFragment.this, new GuideHelper());
                        getGuidePresenter(BookBrowserFragment.this).show(getActivity(), getRootLayout(BookBrowserFragment.this),
                                "guide_send_gift");
                    }
                }, 200L);
            }
        }, immersive ? 100L : 0L);
    }
}
