package com.torbedor.iReader.read.ui;

import detail.BookKeyHandler;
import detail.DetailHelper;
import detail.FragmentCallback;
import detail.ReadPageDetailView;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;

import idea.IdeaCallback;
import idea.IdeaManager;

import com.vellelor.iReaderFree.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.bookshelf.ui.view.IdeaGuideView;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowReadQuick;
import com.torbedor.iReader.ui.window.WindowReadSearch;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;

import dict.NoteHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;

import app.gold.timing.BookBrowserTiming;
import app.gold.timing.PushBookTiming;
import app.gold.timing.TimingCallback;

import browser.BookBrowserPresenter;

import guide.GuideHelper;

import analytics.SensorsTracker;

import adconfig.BookAdConfig;
import adparam.AdRequestParam;
import adparam.SourceInfo;
import bookinfo.BookInfoChecker;
import control.BookController;
import note.IdeaCache;
import page.PageDialog;
import page.PageHelper;
import player.PlayerHelper;
import shelf.ShelfDataManager;
import shelfbean.BookInfo;
import task.TaskManager;
import tts.TtsController;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentCallback {
    public BookController bookManager;
    public BookBrowserTiming readTiming;
    public boolean isRealRead;
    public GuideHelper guideHelper;
    public PushBookTiming autoPlayController;
    public String lastTitle;
    public PageDialog pageDialog;
    public String mPendingTitle;
    public PlayerHelper bookPushController;
    public boolean isVertical;
    public IAdView adView;
    public IAdView readEndAdView;
    public String extraText;
    public boolean hasOpenError;
    public LayoutCore layoutCore;
    public boolean chapterListShown;
    public HighLighter highLighter;
    public Searcher searcher;
    public TtsController ttsController;
    public IdeaManager ideaManager;
    public SourceInfo sourceInfo;
    public View.OnKeyListener keyListener;
    public JNIDividePageCallback dividePageCallback;
    public IdeaGuideView ideaGuideBottom;
    public boolean hasRedEnvelope;
    public JNINavigationCallback navigationCallback;
    public boolean finishing;
    public boolean ideaGuideShown;
    public boolean ideaGuideEnabled;
    public BroadcastReceiver timeReceiver;
    public int curPageIndex;
    public AdRequestParam adRequestParam;
    public BookBrowserAudioBean audioBean;
    public GestureDetector gestureDetector;
    public ReadPageDetailView readPageDetailView;
    public BookKeyHandler bookKeyHandler;
    public DetailHelper detailHelper;
    public NoteHelper mNoteHelper;
    public long readStartTime;
    public boolean isDownloading;
    public boolean hasDownloadMark;
    public Activity_BookBrowser_TXT activity;
    public boolean isInitialized;
    public String lastUrl;
    public boolean addedToBookstore;
    public float brightness;
    public String chapterTag;
    public boolean chapFinishNotified;
    public PageHelper pageHelper;
    public boolean firstOpen;
    public int currentChapter = -1;
    public Time mTime = new Time();
    public boolean isBookDisplayed = true;
    public int displayWidth = -1;
    public boolean isBookReady;
    public final int mBottomMargin;
    public JNIAdItemCallback adItemCallback;
    public BookAdConfig bookAdConfig;
    public int bookOpenCount;

    private void setupTimingCallback(){
        readTiming = BookBrowserTiming.create("1");
        readTiming.setProgressCallback(new TimingCallback() {
            @Override
            public void onTipCountChanged(int countChanged) {
                if (getProgressLayout(BookBrowserFragment.this) != null){
                    getProgressLayout(BookBrowserFragment.this).setCurTipCount(countChanged);
                    getProgressLayout(BookBrowserFragment.this).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressChange(int progress) {
                if (getProgressLayout(BookBrowserFragment.this) != null){
                    getProgressLayout(BookBrowserFragment.this).setProgress(progress);
                }
            }

            @Override
            public void onStartTiming() {
                if (getProgressLayout(BookBrowserFragment.this) != null){
                    getProgressLayout(BookBrowserFragment.this).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCompleteSingleTiming(String award) {
                if (getProgressLayout(BookBrowserFragment.this) != null){
                    getProgressLayout(BookBrowserFragment.this).setAnimTipStr(award);
                    // The Lottie view is optional. The tip animation runs whether or not it is
                    // present.
                    if (getLottieView(BookBrowserFragment.this) != null){
                        getLottieView(BookBrowserFragment.this).setVisibility(View.VISIBLE);
                        getLottieView(BookBrowserFragment.this).playAnimation();
                    }
                    getProgressLayout(BookBrowserFragment.this).startTipAnimation();
                }
            }

            @Override
            public void onCompleteAllTiming() {
                if (getProgressLayout(BookBrowserFragment.this) != null){
                    // The layout is checked again inside the delayed runnable because it may be
                    // gone by the time the hide delay ends.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getProgressLayout(BookBrowserFragment.this) != null){
                                getProgressLayout(BookBrowserFragment.this).setVisibility(View.GONE);
                            }
                        }
                    }, getProgressLayout(BookBrowserFragment.this).getHideDelay());
                }
            }
        });
    }

    private void handleVolumeKey(int keyCode) {
        // On a patch page a volume key only turns to the next page. Elsewhere it opens the read
        // menu and logs "bkmu".
        if (isPatchPageCurrent()) {
            layoutCore.onNextPage(0, 0);
        } else {
            openReadMenu();
            BEvent.event("bkmu");
        }
    }

    private void trackQuitReading() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_id", getBookKey());
            jsonObject.put("item_type", "book");
            jsonObject.put("chapters_id", getCurrentChapterId());
            jsonObject.put("is_hide_think", !isHideThinkEnabled());
            jsonObject.put("read_progress", getReadProgress());
            jsonObject.put("read_chapters", bookOpenCount);
            // The counter is cleared as soon as it is read, so each quit event reports only the
            // chapters opened since the previous one.
            bookOpenCount = 0;
            jsonObject.put("is_real_read", isRealRead);
            jsonObject.put("read_time", consumeReadSeconds());
            jsonObject.put("is_last_chapter", isLastChapter());
            jsonObject.put("is_first_read", firstOpen);
            // Counted as added when the flag is set, or when no backup import is needed.
            jsonObject.put("added_to_bookstore", addedToBookstore || (!needImportBackup()));
            // Any exception while building the payload is swallowed, and then no event is sent.
            SensorsTracker.trackEvent("quit_reading", jsonObject);
        } catch (Exception e) {
        }
    }

    private void showErrorDialog() {
        Map<Integer, String> map = new ArrayMap<Integer, String>();
        map.put(0, APP.getString(R.string.book_error_font));
        map.put(1, APP.getString(R.string.book_error_content));
        map.put(2, APP.getString(R.string.book_error_chapSort));
        map.put(3, APP.getString(R.string.book_error_ad));
        map.put(4, APP.getString(R.string.book_error_contentTitle));
        map.put(5, APP.getString(R.string.book_error_other));
        mListDialogHelper = new ListDialogHelper(getActivity(), map);
        OnZYItemClickListener listener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view,
                                    int position, long id) {
                // The chosen row is marked, then reported by its position: 0 font, 1 content, 2
                // chapter order, 3 ad, 4 content title, 5 other.
                getListDialogHelper(BookBrowserFragment.this).updateView(position);
                // The summary of the current highlight is reported when there is one; otherwise
                // the core's highlight content is sent.
                if (getCurrentHighlight(BookBrowserFragment.this) != null) {
                    reportBookError(BookBrowserFragment.this, position, getCurrentHighlight(BookBrowserFragment.this).summary);
                } else {
                    reportBookError(BookBrowserFragment.this, position, layoutCore.getHighlightContent(-1, 0));
                }
            }
        };
        mListDialogHelper.buildDialogSys(getActivity(), listener, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface p_dialog) {
                // Closing the dialog resumes timing and hides the navigation bar again.
                tickTiming(BookBrowserFragment.this);
                hideNavigationBarIfNeeded();
            }
        }).show();

    }

    /**
     * These static helpers give the anonymous callbacks and other classes access to this
     * fragment's members.
     */
    public static void callUpdateList(BookBrowserFragment fragment, ArrayList list) {
        fragment.updateList(list);
    }

    /**
     * Returns the value it assigned, so it can be used as an expression.
     */
    public static PageDialog setPageDialog(BookBrowserFragment fragment, PageDialog dialog) {
        fragment.pageDialog = dialog;
        return dialog;
    }

    public static void callSelectIndex(BookBrowserFragment fragment, int index) {
        fragment.selectIndex(index);
    }

    public static ReadPageDetailView getReadPageDetailView(BookBrowserFragment fragment) {
        return fragment.readPageDetailView;
    }

    public static void callHandleJump(BookBrowserFragment fragment, int first, int second, boolean flag) {
        fragment.handleJump(first, second, flag);
    }

    public static PushBookTiming getAutoPlayControllerOf(BookBrowserFragment fragment) {
        return fragment.autoPlayController;
    }

    private void updateAdPageLock(IAdView view, int itemId) {
        // Does nothing before the layout core exists.
        if (layoutCore == null) {
            return;
        }
        // The lock is evaluated only on a patch page. On other pages the page-turn setting is left
        // unchanged.
        if (isPatchPageCurrent()) {
            Bundle bundle = new Bundle();
            bundle.putInt("param_jni_ad_item_id", itemId);
            // Page turning is disabled for as long as AdUtil reports that this ad item locks the
            // page.
            setPageTurnEnabled(!AdUtil.isLockPage(view, bundle));
        }
    }

    /**
     * Full paths are written only in the before-rename entry. The after-rename entry carries just
     * the flags for both paths.
     */
    private String buildRenameLog(String oldPath, String newPath, boolean beforeRename) {
        StringBuilder builder = new StringBuilder();
        builder.append(beforeRename ? "Rename Before, " : "Rename After, ");
        File oldFile = new File(oldPath);
        builder.append("fileZero=");
        if (beforeRename) {
            builder.append(oldPath);
        }
        builder.append(", isHidden=");
        builder.append(oldFile.isHidden());
        builder.append(", exists=");
        builder.append(oldFile.exists());
        builder.append(", canRead=");
        builder.append(oldFile.canRead());
        builder.append(", canWrite=");
        builder.append(oldFile.canWrite());
        File newFile = new File(newPath);
        // A full-width semicolon separates the old-file section from the new-file section.
        builder.append(" \uff1b fileNew=");
        if (beforeRename) {
            builder.append(newPath);
        }
        return builder.append(", isHidden=").append(newFile.isHidden()).append(", exists=").append(newFile.exists())
                .append(", canRead=").append(newFile.canRead()).append(", canWrite=").append(newFile.canWrite()).toString();
    }

    /**
     * An existing highlighter is reused, but every setting is applied again, so calling this twice
     * is harmless. It needs layoutCore and bookManager to be non-null.
     */
    private void initHighLighter() {
        if (highLighter == null) {
            highLighter = new HighLighter(getHandler());
        }
        highLighter.setIsVertical(isVertical);
        highLighter.setIdeaManager(ideaManager);
        highLighter.setCore(layoutCore);
        // The highlighter becomes the core's draw callback, so it replaces any callback set
        // earlier.
        layoutCore.setCoreDrawCallback(highLighter);
        highLighter.setBookMarks(bookManager.getBookMarks());
        highLighter.setInsertAdListener(this);
    }

    private void stopAutoScroll() {
        layoutCore.onStopAutoScroll();
    }

    private void trackStartReadNovel() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_id", getBookKey());
            jsonObject.put("item_type", "book");
            jsonObject.put("chapters_id", getCurrentChapterId());
            jsonObject.put("is_hide_think", !isHideThinkEnabled());
            jsonObject.put("page_display_form", getProgressLabel());
            jsonObject.put("read_progress", getReadProgress());
            jsonObject.put("is_first_read", firstOpen);
            jsonObject.put("read_source", lastTitle);
            jsonObject.put("forward_billboard", mPendingTitle);
            jsonObject.put("added_to_bookstore", addedToBookstore || (!needImportBackup()));
            // Failures are swallowed as in trackQuitReading, so a bad field drops the whole event.
            SensorsTracker.trackEvent("start_read_novel", jsonObject);
        } catch (Exception e) {
        }
    }

    // 搜索
    private void showQuickSearch() {
        final WindowReadQuick quickWindow = new WindowReadQuick(getActivity().getApplicationContext());
        quickWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int windowId) {

            }

            @Override
            public void onClosed(int windowId) {
                // Only the close of this quick window clears the search highlight and redraws the
                // page.
                if (quickWindow.getId() == windowId) {
                    layoutCore.exitSearchHighlight();
                    layoutCore.onRefreshPage(false);
                }
            }
        });
        quickWindow.setSearchRectListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A null view closes the window.
                if (v == null) {
                    quickWindow.close();
                } else {
                    int id = v.getId();
                    if (R.id.search_quick == id) {
                        quickWindow.close();
                        clickSearch(BookBrowserFragment.this);
                    } else if (R.id.search_next == id) {
                        if (getSearcher(BookBrowserFragment.this) != null) {
                            getSearcher(BookBrowserFragment.this).gotoNextPage();
                        }
                    } else if (R.id.search_prev == id) {
                        if (getSearcher(BookBrowserFragment.this) != null) {
                            getSearcher(BookBrowserFragment.this).gotoPrevPage();
                        }
                    }

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mControl.show(900000002, quickWindow);
        // Posted so the navigation bar is hidden after the window has been shown.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
    }

    public static void callApplySourceInfo(BookBrowserFragment fragment, SourceInfo info) {
        fragment.applySourceInfo(info);
    }

    public static void callHandlePendingAction(BookBrowserFragment fragment) {
        fragment.handlePendingAction();
    }

    /**
     * Returns the value it assigned, like an assignment expression.
     */
    public static boolean setFinishing(BookBrowserFragment fragment, boolean value) {
        fragment.finishing = value;
        return value;
    }

    public static FragmentPresenter getPresenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void callPostAdHide(BookBrowserFragment fragment, Integer key) {
        fragment.postAdHide(key);
    }

    public static PageHelper getPageHelperOf(BookBrowserFragment fragment) {
        return fragment.pageHelper;
    }

    private void checkBookBuyable() {
        // Without a book id there is nothing to check. A failed check is ignored and no result is
        // delivered.
        if (!hasBookId()) {
            return;
        }
        BookInfoChecker bookInfoChecker = new BookInfoChecker();
        bookInfoChecker.check(getBookIdText(), new BookInfoChecker.Callback() {
            @Override
            public void onResult(boolean result) {
                onBuyableChecked(BookBrowserFragment.this, result);
            }

            @Override
            public void onFailed() {

            }
        });

    }

    private boolean isAutoScrollIdle() {
        // True only when a book is open, auto scroll is off and the current page is not an HTML
        // fee page.
        return layoutCore != null && layoutCore.isBookOpened() && !layoutCore.mIsAutoScrolling && !layoutCore.isHtmlFeePageCur();
    }

    private boolean isPageTurnAllowed() {
        core bookCore = layoutCore;
        // Turning is allowed only with a book open, no guide showing and auto scroll off, while
        // mBookEffectMode is not 3 and mScreenDirection is 0.
        return bookCore != null && bookCore.isBookOpened()
                && (guideHelper == null || !guideHelper.isShowing()) && !layoutCore.mIsAutoScrolling
                && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
                && ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0;
    }

    private void initBookControl() {
        if (bookManager == null) {
            return;
        }
        bookManager.setLayoutCore(layoutCore);
        // A book that is not ready is opened here. Touch and key handling are set up only when the
        // book is already ready.
        if (!bookManager.isBookReady()) {
            bookManager.openBook();
        } else {
            initTouchHandling();
            initKeyListener();
        }

    }

    private void fillAdExtras(IAdView adView) {
        // A null ad view is skipped.
        if (adView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        String bookId = getBookKey();
        bundle.putString("book_id", bookId);
        String bookName = getBookName();
        bundle.putString("book_name", bookName);
        bundle.putBoolean("is_freebook", isFreeBook());
        bundle.putInt("book_view_id", R.id.fl_insert_ad_container);
        bundle.putInt("param_book_read_end_id", R.id.ad_read_end);
        bundle.putInt("param_show_view_tag_id", R.id.id_tag_ad_page_show);
        bundle.putInt("param_read_page_full_id", R.id.ad_chapter_start);
        bundle.putInt("param_read_page_root_layout_id", R.id.brower_txt_id);
        adView.setExtras(bundle);
    }

    private void showSearchWindow() {
        if (searcher == null) {
            return;
        }
        final WindowReadSearch searchWindow = new WindowReadSearch(getActivity(), searcher);
        searchWindow.isImmersive = isImmersiveMode();
        // Portrait is reported only when the activity is set and APP says the screen is portrait.
        searchWindow.mIsScreenPortrait = activity != null && APP.isScreenPortrait;
        searchWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(final int windowId) {
                // The download task and both timers pause while the search window is open and
                // resume in onClosed.
                getDownloadTask(BookBrowserFragment.this).pause();
                if (getReadTiming(BookBrowserFragment.this) != null) {
                    getReadTiming(BookBrowserFragment.this).pauseTiming();
                }
                getAutoPlayControllerOf(BookBrowserFragment.this).pauseTiming();
            }

            @Override
            public void onClosed(final int windowId) {
                // The searcher is exited only when the closing window is this search window. The
                // navigation bar and timers below are restored on every close.
                if (windowId == searchWindow.getId()) {
                    try {
                        if (getSearcher(BookBrowserFragment.this) != null) {
                            getSearcher(BookBrowserFragment.this).exit();
                        }
                        searchWindow.hideInput();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SystemBarUtil.closeNavigationBar(getActivity());
                startReadTimer();
                if (getReadTiming(BookBrowserFragment.this) != null) {
                    getReadTiming(BookBrowserFragment.this).resumeTiming();
                }
                getAutoPlayControllerOf(BookBrowserFragment.this).resumeTiming();
            }
        });
        mControl.show(800000000, searchWindow);

        // In immersive mode the content is padded by the navigation bar height; otherwise there is
        // no padding.
        searchWindow.setContentPadding(searchWindow.isImmersive ? DeviceInfor.getNavigationBarHeight(getActivity()):0);
        searchWindow.loadSearchRecord();
        searchWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The input is hidden, the searcher exited and the window dismissed before the
                // jump, so the page is redrawn with no search UI over it.
                searchWindow.hideInput();
                SystemBarUtil.closeNavigationBar(getActivity());
                if (getSearcher(BookBrowserFragment.this) != null) {
                    getSearcher(BookBrowserFragment.this).exit();
                }
                getReadWindowControl(BookBrowserFragment.this).dissmiss(searchWindow.getId());
                SearchItem item = (SearchItem) searchWindow.mSearchBaseAdapter
                        .getItem(position);
                if (item != null) {
                    getSearcher(BookBrowserFragment.this).setSelectPosition(position);
                    // The keyword highlight is entered before the jump so the target page draws
                    // with the matches marked.
                    layoutCore.enterSearchHighlight(getSearcher(BookBrowserFragment.this).getSearchKeywords());
                    bookManager.jumpToPosition(item.mSearchPositionS);
                    refreshAfterJump(BookBrowserFragment.this);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

    }

    public static WindowControl getWindowControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static void callPostWhenReady(BookBrowserFragment fragment, Runnable runnable) {
        fragment.postWhenReady(runnable);
    }

    public static void callHandleDrmResult(BookBrowserFragment fragment, DrmResultInfo info) {
        fragment.handleDrmResult(info);
    }

    public static PlayerHelper getBookPushController(BookBrowserFragment fragment) {
        return fragment.bookPushController;
    }

    /**
     * Returns the value it assigned, like an assignment expression.
     */
    public static boolean setDownloading(BookBrowserFragment fragment, boolean value) {
        fragment.isDownloading = value;
        return value;
    }

    public static WindowControl getWindowControlOf(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    private void initKeyListener() {
        keyListener = new VolumeKeyListener();
    }

    private void saveIdea(String ideaText, String originText, boolean checked) {

        PercentIdeaBean idea = new PercentIdeaBean();
        idea.bookId = bookManager.getBookItem().mID;
        idea.percent = layoutCore.getPageMaxPercentInChapter();
        // The core's chapter index is 0-based and the idea stores it 1-based, so index 0 is saved
        // as chapter 1.
        idea.chapterId = layoutCore.getPageMaxChapterIndex() + 1;
        idea.positionS = layoutCore.getPageMinPosition();
        idea.positionE = layoutCore.getPageMaxPosition();
        idea.style = System.currentTimeMillis();
        // With no chapter name, the label is built from the 1-based index, so index 2 reads as
        // chapter 3.
        idea.chapterName = TextUtils.isEmpty(layoutCore.getChapterNameCur()) ? String.format(
                APP.getString(R.string.idea_from_chapter),
                layoutCore.getChapIndexCur() + 1) : layoutCore.getChapterNameCur();
        idea.remark = ideaText;
        // Checked ideas are stored as note type 1 and unchecked ones as type 2.
        idea.noteType = (checked) ? 1 : 2;
        // The percent prefix keeps the page position in the key, and the UUID keeps two ideas at
        // the same percent distinct.
        idea.unique = idea.percent + "_" + UUID.randomUUID().toString();
        idea.summary = originText;

        // 添加任务key
        int taskId = TaskManager.getInstance().getTaskId();
        // A task id of 0 means no task, and the idea's task id is then left at its default.
        if (taskId != 0) {
            idea.taskId = taskId;
        }

        // The save is asynchronous. The steps below add the idea to the cache and manager and
        // refresh the info bar at once, without waiting for onSuccess.
        ideaManager.saveIdea(idea, false, new IdeaCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                BookBrowserFragment.this.onIdeaSaved();
            }
        });

        IdeaCache.getInstance().add(idea);
        ideaManager.addIdea(idea);
        layoutCore.onRefreshInfobar();
        onIdeaAdded(checked);
    }

    private void sendAudioMessage(JNIMessageStrs key, int type, int status) {
        ttsController.sendMessage(key, type, status);
    }

    private void updateAdRequestParams() {
        if (adRequestParam == null) {
            adRequestParam = new AdRequestParam();
        }
        String bookName = getBookName();
        // An empty chapter name sends the book name alone instead of "name/chapter".
        String fullName = !TextUtils.isEmpty(getCurrentChapterName()) ? bookName + "/" + getCurrentChapterName() : bookName;
        String bookId = getBookIdText();
        // A chapter id of -1 leaves the bare book id; otherwise the chapter is appended, so book
        // "123" in chapter 4 becomes "123/4".
        String fullId = getCurrentChapterId() != -1 ? bookId + "/" + getCurrentChapterId() : bookId;
        adRequestParam.setBookName(fullName);
        adRequestParam.setBookId(fullId);
        SourceInfo info = sourceInfo;
        if (info != null) {
            adRequestParam.setSourceName(info.getSourceName());
            adRequestParam.setSourceId(sourceInfo.getSourceId());
            adRequestParam.setSourceType(sourceInfo.getSourceType());
        }
        StringBuilder shelfIds = new StringBuilder();
        StringBuilder shelfNames = new StringBuilder();
        CopyOnWriteArrayList<BookInfo> books = ShelfDataManager.getInstance().getBookList();
        // only the first five shelf books are passed on
        int count = Math.min(5, books.size());
        for (int i = 0; i < count; i++) {
            BookInfo book = books.get(i);
            shelfIds.append(book.id);
            shelfNames.append(book.name);
            if (i < count - 1) {
                shelfIds.append("/");
                shelfNames.append("/");
            }
        }
        adRequestParam.setShelfBookIds(shelfIds.toString());
        adRequestParam.setShelfBookNames(shelfNames.toString());
        // Both ad views get the same param object, so later changes to it are seen by both.
        AdUtil.setBDRequestParam(adView, adRequestParam);
        AdUtil.setBDRequestParam(readEndAdView, adRequestParam);
    }

    private void updateChapterTag(String chapTag, String pUrl, boolean isTextUrl) {
        lastUrl = pUrl;
        chapterTag = chapTag;
        // The book counts as displayed only when the chapter tag is empty.
        isBookDisplayed = TextUtils.isEmpty(chapTag);
    }

    public static boolean hasOpenError(BookBrowserFragment fragment) {
        return fragment.hasOpenError;
    }
}
