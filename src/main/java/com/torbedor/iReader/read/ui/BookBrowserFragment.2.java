package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.bookshelf.ui.view.IdeaGuideView;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.CPTCommentLayout;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowReadCustomDistance;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.report.report.ReportField;

import analytics.GdtActionHelper;
import analytics.SensorsTracker;
import assist.AssistController;
import assist.AssistPanel;
import book.BookController;
import catalog.BookmarkTab;
import catalog.CatalogHelper;
import catalog.CatalogListener;
import catalog.ChapterTab;
import catalog.NoteTab;
import detail.FragmentCallback;
import dict.DictQueryHelper;
import download.DownloadTask;
import drm.DrmRequest;
import drm.DrmRequestCallback;
import epub.DrmTokenManager;
import epub.DrmTokenRequest;
import epub.EpubCatalogCache;
import guide.ConsentChecker;
import guide.GuideHelper;
import idea.IdeaManager;
import monitor.ErrorChecker;
import monitor.ReportManager;
import notes.NoteHelper;
import plugin.PluginManager;
import presenter.BookBrowserPresenter;
import recent.RecentBookChecker;
import reporting.ReportHelper;
import style.ReadLayout;
import style.ReadStyle;
import style.ReadStyleSummary;
import track.ClickTracker;
import web.WebViewManager;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentCallback {

    public View.OnKeyListener keyListener;
    public GuideHelper guideHelper;
    public HighLighter highLighter;
    public DictQueryHelper bookmarkManager;
    public NoteHelper mNoteHelper;
    public CommonWindow commonWindow;
    public WindowWebView webView;
    public AdProxy adProxy;
    public int flushCounter;
    public IAdView pageAdView;
    public IAdView chapterEndAdView;
    public IAdView readEndAdView;
    public IAdView bottomAdView;
    public View rootView;
    public JNINavigationCallback navigationCallback;
    public JNIDividePageCallback dividePageCallback;
    public GestureDetector gestureDetector;
    public LayoutCore layoutCore;
    public PageView pageView;
    public BookView bookView;
    public IdeaGuideView ideaGuideView;
    public IdeaGuideView chapterIdeaGuideView;
    public IdeaManager chapterLoader;
    public CatalogHelper catalogWindow;
    public AbsWindow popupWindow;
    public boolean isCatalogShown;

    public boolean isActive;
    public boolean hasOpenError;
    public boolean autoOpenFlag;
    public CPTCommentLayout commentLayout;
    public BroadcastReceiver timeReceiver;
    public boolean bookmarkRefreshFlag;

    public BookController bookManager;
    public String bookId;
    public String chapterId;
    public String bookPath;
    public String bookAuthor;
    public String lastTitle;
    public String openErrorInfo;

    public int bookOpenCount;

    public ConfigChanger configChanger;

    public Rect visibleRect;

    public BookHighLight bookHighLight;

    public Time mTime = new Time();

    public boolean autoPaging = false;

    public boolean isDragging = false;

    public boolean isBookOpenTracked;

    public CountDownTimer countDownTimer;

    public long readStartTime;

    public long startTime;

    public boolean isAdShowing;

    public AbsWindow customDistanceWindow;

    public PushBookTiming autoPlayController;
    public Runnable adRetryTask;

    public DownloadTask downloadTask;

    public AssistPanel assistPanel;
    public AssistController assistController;

    public boolean isBookOpened;
    public boolean isTokenCanceled;
    public boolean isDrmFailed;
    public boolean tokenLoaded;
    public int drmFailedChapterId;

    /**
     * The catalog window is created once and reused. Its status and item listeners are set again
     * on every call, replacing the earlier ones.
     */
    private void showCatalogWindow(final boolean showNote) {
        if (catalogWindow == null) {
            catalogWindow = new CatalogHelper(getActivity());
            catalogWindow.setIdeaManager(chapterLoader);
        }

        catalogWindow.setWindowStatusListener(new ListenerWindowStatus() {
            @Override
            public void onOpened(int id) {

            }

            @Override
            public void onClosed(int id) {
                // isShown() is read after release() but before the reference is cleared. Reading
                // it after setCatalogWindow(null) would fail on null.
                BookBrowserFragment.getCatalogWindow(BookBrowserFragment.this).release();
                BookBrowserFragment fragment = BookBrowserFragment.this;
                // The saved visibility is applied again by setCatalogVisible the next time the
                // window is opened.
                BookBrowserFragment.setCatalogShown(fragment, BookBrowserFragment.getCatalogWindow(fragment).isShown());
                BookBrowserFragment.setCatalogWindow(BookBrowserFragment.this, null);

                if (BookBrowserFragment.isSerializedEpub(BookBrowserFragment.this)) {
                    // "0" is the key used when no book is loaded.
                    String bookId = "0";
                    if (bookManager != null && bookManager.getBook() != null) {
                        bookId = "" + bookManager.getBook().mBookID;
                    }

                    // The binding is first set to null, then set to this fragment's download
                    // progress listener.
                    EpubCatalogCache.getInstance().bindBook(bookId, null);
                    EpubCatalogCache.getInstance().bindBook(bookId, getDownloadProgressListener());
                } else {
                    // For other books the recent-book callback is cleared on close.
                    RecentBookChecker.getInstance().setCallback(null);
                }
            }
        });

        catalogWindow.setItemListener(new CatalogListener() {
            @Override
            public void onItemClick(Object item, Object tab, int index) {
                onSwitchFinished();
                // The read control with id 900000001 is dismissed before jumping to the picked
                // item.
                BookBrowserFragment.getReadControl(BookBrowserFragment.this).dissmiss(900000001);
                if (tab instanceof ChapterTab) {
                    ChapterItem chapter = (ChapterItem) item;
                    layoutCore.onGotoChap(chapter.getId());

                    // 目录数据埋点
                    ClickTracker.getInstance().trackClick("CLI_bkmu0901", "chapList");
                    ArrayMap<String, String> param = new ArrayMap<>();
                    // The cid is sent one-based: chapter id 0 is reported as "1".
                    param.put("cid", String.valueOf(chapter.getId() + 1));
                    BEvent.event("bkmu0901", param);
                } else if (tab instanceof BookmarkTab) {
                    BookMark mark = (BookMark) item;
                    layoutCore.onGotoPosition(mark.mPositon);
                    BEvent.event("bkmarkList");
                    BookBrowserFragment.refreshByFlag(BookBrowserFragment.this, false);
                } else if (tab instanceof NoteTab) {
                    if (item instanceof BookHighLight) {
                        // A highlight jumps to its start position (positionS). Other note items
                        // jump to their end position (positionE).
                        layoutCore.onGotoPosition(((BookHighLight) item).positionS);
                    } else {
                        layoutCore.onGotoPosition(((PercentIdeaBean) item).positionE);
                    }
                    BEvent.event("notesList");
                    if (item instanceof LocalIdeaBean) {
                        String from = "点击某划线";
                        // A note with an empty remark counts as a plain line; one with a remark
                        // counts as an idea.
                        boolean isLine = TextUtils.isEmpty(((LocalIdeaBean) item).remark);
                        if (!isLine) {
                            from = "点击某想法";
                        }
                        SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "目录操作", from);
                    }
                }
            }

            @Override
            public void onItemLongPress(Object item, Object tab, int index) {
                // A long press on the chapter tab does nothing. On the bookmark and note tabs it
                // deletes the pressed item.
                if (!(tab instanceof ChapterTab)) {
                    if (tab instanceof BookmarkTab) {
                        BookBrowserFragment.getCatalogWindow(BookBrowserFragment.this)
                                .deleteBookmark(BookBrowserFragment.this.getActivity(), item);
                    } else if (tab instanceof NoteTab) {
                        BookBrowserFragment.getCatalogWindow(BookBrowserFragment.this)
                                .deleteNote(BookBrowserFragment.this.getActivity(), item, index);
                    }
                }
            }
        });

        catalogWindow.setOverlayFlag(getOverlayFlag());
        catalogWindow.setCatalogVisible(isCatalogShown);
        catalogWindow.setBackground(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath());
        // When rootView is null the window gets width and height 0.
        catalogWindow.init(mControl, bookManager, layoutCore, configChanger.getRenderConfig(), rootView != null ? rootView.getWidth() : 0, rootView != null ? rootView.getHeight() : 0, 0, isBookInvalid());
    }

    public static boolean isReadyToRead(BookBrowserFragment fragment) {
        return fragment.isReadyToRead();
    }

    public static void reportBook(BookBrowserFragment fragment) {
        fragment.reportBook();
    }

    public static AbsWindow setPopupWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.popupWindow = window;
        return window;
    }

    public static DictQueryHelper getBookmarkManager(BookBrowserFragment fragment) {
        return fragment.bookmarkManager;
    }

    public static void showRewardVideo(BookBrowserFragment fragment) {
        fragment.showRewardVideo();
    }

    public static void reloadPage(BookBrowserFragment fragment) {
        fragment.reloadPage();
    }

    public static boolean isAdShowing(BookBrowserFragment fragment) {
        return fragment.isAdShowing;
    }

    /**
     * Falls back to the loaded book's numeric id when bookId is not valid. In that case
     * bookManager.getBook() must not be null.
     */
    private String getBookKey() {
        String key = bookId;
        return !isValidBookId(key) ? "" + bookManager.getBook().mBookID : key;
    }

    private void setHighlightColor(int color, boolean isUserPick) {
        setHighlightColorInner(color, isUserPick);
    }

    /**
     * True only on the first chapter and first page with no previous page. It is false when
     * layoutCore is null.
     */
    private boolean isAtBookStart() {
        core engine = layoutCore;
        return engine != null && engine.getChapIndexCur() <= 0 && layoutCore.getPageIndexCur() <= 0 && !layoutCore.hasPrevPage();
    }

    /**
     * Requests the DRM token for one chapter. A request is sent only when the device is online and
     * the chapter is not already marked as failed. Every early exit hides the progress dialog and
     * posts message 405.
     */
    private final void loadDrmToken(int bookId, int chapterId, boolean forceRefresh) {
        // Reads isBookOpened once, only to decide whether to show the dialog. The reporting code
        // below reads the field again.
        boolean opened = isBookOpened;
        boolean failed = false;
        if (opened) {
            // Clears the cancel flag before the dialog is shown, so a cancel from an earlier
            // request does not stop error reports for this one.
            isTokenCanceled = false;
            showProgressDialog(getResources().getString(com.vellelor.iReaderFree.R.string.opening_tip),
                    new EpubCatalogCache.CancelListener() {
                        @Override
                        public void onCancel(Object params) {
                            BookBrowserFragment.setTokenCanceled(BookBrowserFragment.this, true);
                            super.onCancel(params);
                        }
                    }, null);
        }
        // The book id is written before the network check, so it changes even when no request is
        // made.
        bookManager.getBook().mBookID = bookId;
        // A network type of -1 ends the call here. The failure check and the request are skipped
        // and nothing is reported.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            hideProgressDialog();
            showPageInfo(6);
            getHandler().sendEmptyMessage(405);
            return;
        }
        // a chapter whose token already failed is not requested again
        if (isSerializedEpub()) {
            // For a serialized epub only the chapter stored in drmFailedChapterId is blocked, so
            // other chapters are still requested.
            if (drmFailedChapterId == chapterId) {
                failed = true;
            }
        } else {
            // For other books the one isDrmFailed flag blocks every chapter.
            failed = isDrmFailed;
        }
        if (failed) {
            hideProgressDialog();
            showPageInfo(8);
            getHandler().sendEmptyMessage(405);
            if (ErrorChecker.isReportable(bookPath)) {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("book_id", String.valueOf(bookId));
                map.put("bookPath", bookPath);
                ZLError lastError;
                // A serialized epub reports getLastError with its chapter id. Other books report
                // only the open error.
                if (isSerializedEpub()) {
                    lastError = layoutCore.getLastError();
                    map.put("serialized_epub_mark", String.valueOf(1));
                    map.put("chapter_id", String.valueOf(chapterId));
                } else {
                    lastError = layoutCore.getOpenError();
                }
                if (lastError != null) {
                    map.put("scene_reason_code", String.valueOf(lastError.code));
                    String message = lastError.toString();
                    // For a serialized epub the message joins getLastError, getOpenError (empty
                    // when null) and openErrorInfo. StringBuilder writes a null openErrorInfo as
                    // "null".
                    map.put("error_msg",
                            isSerializedEpub()
                                    ? new StringBuilder().append("getLastError=").append(message).append(" ; getOpenError=")
                                    .append(layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString()).append(" ; ")
                                    .append(openErrorInfo).toString() : message);
                }
                map.put("scene_reason", String.valueOf(3));
                // "0" means the book was already open and goes to ReportManager. "1" goes to the
                // OPEN_BOOK report.
                map.put("isOpenBook", isBookOpened ? "0" : "1");
                if (isBookOpened) {
                    ReportManager.getInstance().report(map);
                } else {
                    ReportHelper.report(ReportField.OPEN_BOOK, map);
                }
            }
            return;
        }
        ReportManager.getInstance().log("chapFee,onJNIEventDRMTokenInner,bookId=" + bookId + ",chapter=" + chapterId);
        DrmTokenRequest request = new DrmTokenRequest(bookId, chapterId, forceRefresh);
        DrmTokenManager.getInstance().request(request, new DrmRequestCallback() {
            @Override
            public void onResult(DrmRequest drmRequest, boolean success, Object result) {
                // The dialog is hidden on every result, success or failure, before anything else
                // runs.
                BookBrowserFragment.this.hideProgressDialog();
                if (success) {
                    try {
                        // For a serialized epub the token chapter is recorded first. An open book
                        // then reloads that chapter; a book not yet open opens it. Other books
                        // only set tokenLoaded and post 410.
                        if (BookBrowserFragment.isSerializedEpub(BookBrowserFragment.this)) {
                            BookBrowserFragment.setTokenChapter(BookBrowserFragment.this, chapterId);
                            if (BookBrowserFragment.isBookOpened(BookBrowserFragment.this)) {
                                BookBrowserFragment.logDrm(BookBrowserFragment.this,
                                        "onJNIEventDRMTokenInner,chapterId=" + chapterId);
                                BookBrowserFragment.reloadDrmChapter(BookBrowserFragment.this, bookId, chapterId, true);
                            } else {
                                BookBrowserFragment.openChapter(BookBrowserFragment.this, chapterId);
                            }
                        } else {
                            BookBrowserFragment.setTokenLoaded(BookBrowserFragment.this, true);
                            BookBrowserFragment.this.getHandler().sendEmptyMessage(410);
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        BookBrowserFragment.this.getHandler().sendEmptyMessage(405);
                        return;
                    }
                }
                // A failed result that is not a DrmResultInfo only hides the dialog: no message is
                // posted and nothing is reported.
                if (result instanceof DrmResultInfo) {
                    DrmResultInfo info = (DrmResultInfo) result;
                    int code = info.code;
                    // Code 20708 goes to handleDrmLimit. It neither posts 405 nor reports.
                    if (20708 == code) {
                        BookBrowserFragment.handleDrmLimit(BookBrowserFragment.this, info);
                    } else {
                        BookBrowserFragment.showDrmError(BookBrowserFragment.this, code, info.msg);
                        BookBrowserFragment.this.getHandler().sendEmptyMessage(405);
                        // No report is sent when the user cancelled the dialog or when
                        // ErrorChecker rejects the book path.
                        if (!BookBrowserFragment.isTokenCanceled(BookBrowserFragment.this)
                                && ErrorChecker.isReportable(BookBrowserFragment.this.bookPath)) {
                            int errorCode = info.code;
                            // These four codes still show the error and post 405, but they are
                            // never reported.
                            if (errorCode != -9527 && errorCode != 20706 && errorCode != 20707 && errorCode != 20704) {
                                ArrayMap<String, String> errorMap = new ArrayMap<>();
                                errorMap.put("book_id", BookBrowserFragment.this.getBookIdText());
                                if (BookBrowserFragment.isSerializedEpub(BookBrowserFragment.this)) {
                                    errorMap.put("serialized_epub_mark", String.valueOf(1));
                                    errorMap.put("chapter_id", String.valueOf(chapterId));
                                }
                                errorMap.put("bookPath", BookBrowserFragment.this.bookPath);
                                errorMap.put("scene_reason_code", String.valueOf(info.code));
                                errorMap.put("error_msg", info.msg);
                                errorMap.put("scene_reason", String.valueOf(2));
                                errorMap.put("isOpenBook", BookBrowserFragment.isBookOpened(BookBrowserFragment.this) ? "0" : "1");
                                if (BookBrowserFragment.isBookOpened(BookBrowserFragment.this)) {
                                    ReportManager.getInstance().report(errorMap);
                                } else {
                                    ReportHelper.report(ReportField.OPEN_BOOK, errorMap);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The window is removed from its parent only if it is attached. The fields and the
     * WebViewManager reference are cleared even when commonWindow was already null.
     */
    private void removeCommentWindow() {
        if (commonWindow != null) {
            ViewParent vp = commonWindow.getParent();
            if (vp != null) {
                ((ViewGroup) vp).removeView(commonWindow);
            }
        }
        commonWindow = null;
        webView = null;
        WebViewManager.getInstance().setWebView(null);
    }

    private void openChapterComment(int chapterId, int requestDelay) {
        trackEvent("阅读页", "click_chaptercomment_action");
        String path = PluginManager.getPluginPath("pluginwebdiff_djgroup") + "/TopicDetailFragment";
        Bundle bundle = new Bundle();
        bundle.putBoolean("fullScreen", false);
        bundle.putBoolean("allowDrag", true);
        bundle.putBoolean("closeNightShadow", false);
        // The top space is 80dp turned into pixels for this device.
        bundle.putInt("topSpace", Util.dipToPixel(getActivity(), 80));
        bundle.putInt("topicType", 3);
        bundle.putInt("requestDelay", requestDelay);
        bundle.putString("bookId", getBookIdText());
        bundle.putInt("chapterId", chapterId);
        bundle.putBoolean("newActivity", true);
        bundle.putInt("inAnim", 0);
        bundle.putInt("outAnim", 0);
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT.
        bundle.putBoolean("isPortrait", APP.getAppContext().getResources().getConfiguration().orientation == 1);
        bundle.putBoolean("isInMultiWindowMode", APP.isInMultiWindowMode);
        bundle.putBoolean("isShowFinishAnim", false);
        PluginManager.startPluginFragment(getActivity(), path, bundle);
    }

    /**
     * Logs view content once every 10 calls. Calls 1 to 9 only count up; the 10th logs and resets
     * the counter to 0.
     */
    private void countAndFlushStats() {
        flushCounter++;
        if (flushCounter >= 10) {
            flushCounter = 0;
            GdtActionHelper.logViewContent();
        }
    }

    public static boolean isChapterLoaded(BookBrowserFragment fragment) {
        return fragment.isChapterLoaded();
    }

    public static AssistController getAssistController(BookBrowserFragment fragment) {
        return fragment.assistController;
    }

    public static boolean setCatalogShown(BookBrowserFragment fragment, boolean shown) {
        fragment.isCatalogShown = shown;
        return shown;
    }

    public static boolean isTokenLoaded(BookBrowserFragment fragment) {
        return fragment.tokenLoaded;
    }

    public static CPTCommentLayout getCommentLayout(BookBrowserFragment fragment) {
        return fragment.commentLayout;
    }

    public static void showTip(BookBrowserFragment fragment, String text) {
        fragment.showTip(text);
    }

    public static WindowControl getWindowControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    /**
     * The color is saved under "HighlightColor" before anything else, even when no highlight
     * changes.
     */
    private void setHighlightColorInner(int color, boolean isUserPick) {
        SPHelper.getInstance().setInt("HighlightColor", color);
        if (highLighter != null) {
            highLighter.setSelectColor(color);
        }
        // When a highlight is selected, its color is updated in storage, in the engine and in
        // chapterLoader, and the page is redrawn.
        if (bookHighLight != null) {
            bookManager.updateHighlight(bookHighLight, color);
            layoutCore.editHighlightItem(bookHighLight.id, bookHighLight.getType(), bookHighLight.getType());
            chapterLoader.notifyHighlightChanged(bookHighLight);
            layoutCore.onRefreshPage(true);
        } else {
            // Otherwise a new highlight is added from the current selection. A negative result
            // means it already exists and shows a toast. The selection is cleared either way.
            if (bookManager.addHighlight(null, color) < 0L) {
                APP.showToast(com.vellelor.iReaderFree.R.string.add_bookNote_isExist);
            }
            clearHighlight();
        }
        // Only a color the user picked sends the event and adds feature task 16.
        if (isUserPick) {
            ArrayMap<String, String> param = new ArrayMap<>();
            param.put("color", String.valueOf(color));
            BEvent.event("ps_color", param);
            TaskMgr.getInstance().addFeatureTask(16);
        }
    }

    private final void notifyChapterChanged(int position) {
        JNIDividePageCallback callback = dividePageCallback;
        if (callback != null) {
            callback.onChange(position);
        }
    }

    /**
     * Builds the spacing window and sets its four bars from the current read config. Spacing bars
     * work in tenths, padding bars in hundredths of an inch.
     */
    private void showCustomDistanceWindow(ReadStyleSummary style) {

        if (ConsentChecker.shouldShowGuide("guideOld19")) {
            Message m = Message.obtain();
            m.what = 910034;
            APP.sendMessage(m);
        }

        final WindowReadCustomDistance distanceWindow = new WindowReadCustomDistance(
                getActivity().getApplicationContext());
        customDistanceWindow = distanceWindow;
        distanceWindow.isImmersive = isImmersiveMode();
        distanceWindow.setCustomSummary(style);
        distanceWindow.setListenerSeek(new ListenerSeek() {

            @Override
            public void onSeek(View arg0, int arg1, int arg2) {

            }

            @Override
            public void adjust(View v, int curValue, int postValue) {

                // Every adjust first applies the style and layout of the window's current summary,
                // then the one bar that changed.
                ReadStyleSummary temp = distanceWindow.getCustomSummary();
                if (temp != null) {
                    configChanger.styleTo(temp.styleId);
                    configChanger.layoutTo(temp.styleId, 0, isBookReady());
                }

                if (distanceWindow.mDuanLine_SeekBar == v) {
                    // Spacing bar values are tenths: 15 becomes 1.5.
                    float progress = curValue / 10.0f;
                    configChanger.sectSpaceTo(progress);
                } else if (distanceWindow.mLineLine_SeekBar == v) {
                    float progress = curValue / 10.0f;
                    configChanger.lineSpaceTo(progress);
                } else if (distanceWindow.mUDLine_SeekBar == v) {
                    // Padding bar values are hundredths of an inch: 25 becomes 0.25 in, which
                    // inToPixel turns into pixels.
                    float ratio = curValue / 100.0f;
                    int value = Util
                            .inToPixel(getActivity().getApplicationContext(), ratio);
                    configChanger.paddingTBTo(value, isBookReady());
                } else if (distanceWindow.mLRLine_SeekBar == v) {
                    float ratio = curValue / 100.0f;
                    int value = Util
                            .inToPixel(getActivity().getApplicationContext(), ratio);
                    configChanger.paddingLRTo(value, isBookReady());
                }

                // The font window with id 900000001 is told about the change. When that window is
                // not shown, this step is skipped.
                WindowReadFont font = (WindowReadFont) BookBrowserFragment.getFontWindowControl(
                        BookBrowserFragment.this).getWindow(900000001);
                if (font != null) {
                    font.changeStyleSelected(temp);
                }

                BEvent.event("bkmu0605");
            }
        });

        distanceWindow.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                // Clears the reference on close, so the next call builds a new window.
                BookBrowserFragment.setCustomDistanceWindow(BookBrowserFragment.this, null);
            }
        });

        distanceWindow.setOnResetListener(new Runnable() {
            @Override
            public void run() {
                ReadStyleSummary temp = distanceWindow.getCustomSummary();
                if (temp != null) {
                    configChanger.styleTo(temp.styleId);
                    WindowReadFont font = (WindowReadFont) BookBrowserFragment.getResetWindowControl(
                            BookBrowserFragment.this).getWindow(900000001);
                    ReadStyleSummary summary = font
                            .getStyle2Layout(temp.styleId);
                    // On reset the layout comes from the font window's layout for that style, not
                    // from the summary.
                    configChanger.layoutTo(summary.styleId, 0, isBookReady());
                }
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = "书籍阅读页";
                data.page_key = getBookIdText();
                data.cli_res_type = "recovery";
                data.block_type = "distance";
                data.block_name = "自定义间距";
                Util.clickEvent(data);
            }
        });

        mControl.show(900000002, distanceWindow);

        ReadStyle style1 = ReadStyle.fromId(ConfigMgr.getInstance()
                .getReadConfig().mUseStyle);
        ReadLayout layout = ReadLayout.fromId(ConfigMgr.getInstance()
                .getReadConfig().mUseLayout, 0);

        float udRatio = layout.udPaddingRatio * 100.0f;
        float lrRatio = layout.lrPaddingRatio * 100.0f;
        // Math.rint rounds half to even: an udPaddingRatio of 0.125 gives 12.5, which becomes 12.
        int value1 = (int) Math.rint(udRatio);
        int value2 = (int) Math.rint(lrRatio);

        // A lineSpacingRatio of 1.5 gives bar value 15, the same tenths scale used in adjust.
        float lineRatio = style1.lineSpacingRatio * 10.0f;
        float sectionRatio = style1.paragraphSpacingRatio * 10.0f;
        int screenLine = (int) Math.rint(lineRatio);
        int screenSection = (int) Math.rint(sectionRatio);

        // The default marks are truncated with a cast, while the current values above are rounded
        // with rint.
        distanceWindow.setLRDistance((int) (ReadLayout.lrPaddingDefault * 100.0f), 0, 1, value2);
        distanceWindow.setUDDistance((int) (ReadLayout.udPaddingDefault * 100.0f), 0, 1, value1);
        distanceWindow.setLineDistance((int) (ReadStyle.lineSpacingDefault * 10.0f), 0, 1, screenLine);
        distanceWindow.setDuanDistance((int) (ReadStyle.paragraphSpacingDefault * 10.0f), 0, 1, screenSection);
        // Marked as initialised only after all four bars have their values.
        distanceWindow.setInited(true);
    }
}
