package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.serializedEpub.bean.ChargingInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.core.serializedEpub.bean.FeePreInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.report.report.ReportField;

import ad.AdBundleProvider;
import adconfig.AdConfigListener;
import adconfig.AdConfigManager;
import adsetting.AdConfig;
import book.BookController;
import book.CatalogBookController;
import book.HighlightBookController;
import catalog.CatalogWindow;
import chapter.ChapterDownloader;
import dict.DictQueryHelper;
import epub.EpubManager;
import epub.EpubResManager;
import epub.ResDownloadTask;
import fee.ReadFeeManager;
import guide.GuideHelper;
import idea.IdeaManager;
import menu.ReadMenuHelper;
import presenter.BookBrowserPresenter;
import progress.ProgressStrings;
import reading.AdHelper;
import detail.FragmentCallback;
import detail.PageTurner;
import readtime.ReadTimer;
import reporting.ReportHelper;
import serial.SerialEpubChecker;
import task.TaskCallback;
import task.TaskResult;
import text.StringUtil;
import trace.ErrorChecker;
import trace.ReportManager;
import tts.AudioPlayer;

/**
 * The reading screen fragment. Its handler dispatches engine and app messages by code. Much of the
 * handling depends on whether the book has been opened (isBookOpenTracked) and whether the book is
 * of type 24.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, FragmentCallback {
    public BookController bookManager;
    public GuideHelper guideHelper;
    public boolean needRefresh;
    public String bookPath;
    public boolean isPaused;
    public String openFrom;
    public String filePath;
    public String bookDownloadDir;
    public GalleryManager galleryManager;
    public boolean isOpening;
    public boolean isClosing;
    public boolean needRestore;
    public boolean isBookOpenTracked;
    public boolean isScrolling;
    public IAdView adView;
    public boolean isCatalogRefreshing;
    public boolean isDocReady;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    /**
     * Set while a fee task runs in the background. It suppresses the loading dialog of 920003 and
     * the chapter-ready notice of 920001, which also clears it.
     */
    public boolean isBackgroundFeeTask;
    public HighLighter highLighter;
    public String bookPath2;
    public boolean isRemoteControlOn;
    public ReadMenu_Bar readMenuBar;
    public AudioPlayer ttsController2;
    public AdHelper adHelper;
    public IdeaManager chapterLoader;
    public PageTurner actionHandler;
    public boolean isAutoScroll;
    public CountDownTimer countDownTimer;
    public BookView bookView;
    public DictQueryHelper dictHelper;
    public ViewHighLight highLightView;
    public long startTime;
    public CatalogWindow catalogWindow;
    public boolean isFirstLayout;
    public int chapDownloadRetryCount;
    public boolean isTouching;
    public boolean isBookUpdated;
    public View rootView;
    /**
     * Holds the chapter id awaited from the download started in case 362, compared with ids parsed
     * from chapter paths. -1 means none.
     */
    public int pageIndex;
    public float brightness;
    public String adId;
    public boolean isLongPress;
    public WindowBase currentWindow;
    public Rect visibleRect;
    public BookHighLight bookHighLight;
    public long lastReadTime;
    public AdBundleProvider readTimer;
    public Time mTime = new Time();
    public boolean isInitialized = false;
    public MotionEvent lastMotionEvent = null;
    public MotionEvent mUpEvent = null;
    public boolean isFirstOpen = true;
    public boolean isExiting = false;
    public ReadMenuHelper menuHelper = new ReadMenuHelper();
    /**
     * Filled by message 90062, with str1 as key and str2 as value.
     */
    public ArrayMap<String, String> jniStrMap = new ArrayMap<>();
    public int lastPageIndex = -1;
    public boolean isChapFeePending = false;
    /**
     * Set by case 413 while a fee result is awaited. Case -119 clears it together with
     * currentChapter.
     */
    public boolean isAwaitingFeeResult = false;
    /**
     * The chapter used for token requests of type 24 books. Values below 1 skip the request, and
     * -1 means none.
     */
    public int currentChapter = -1;
    /**
     * The chapter id whose package download shows progress in case 121. Only ids above 0 count.
     */
    public int openingChapterId = -1;
    public DelayedPageRunnable delayedPageRunnable;
    public AdConfigListener bookAdConfig;

    /** Cancels the pending chapter download when the loading dialog is dismissed. */
    public class ChapterLoadCancelListener implements APP.CancelListener {
        @Override
        public void onCancel(Object param) {
            // The parameter is cast to String and names the download to cancel. Auto scroll is
            // stopped before the engine is told the chapter failed.
            ChapterDownloader.getInstance().cancel((String) param);
            BookBrowserFragment.this.layoutCore.onStopAutoScroll();
            BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    /**
     * Dispatches one message by its code. Fee, download and open failures close the reader while
     * the book is not yet open, and only fail the current chapter load once it is.
     */
    @Override
    public boolean handleMessage(Message message) {
        int what = message.what;
        boolean result = false;
        int consumed;
        switch (what) {
            case -119:
                APP.hideProgressDialog();
                APP.showToast(getResources().getString(com.vellelor.iReaderFree.R.string.chapter_page_load_error));
                // While a fee result is awaited, a page load error ends the wait and closes the
                // reader, unless a type 24 book is already open.
                if (isAwaitingFeeResult) {
                    isAwaitingFeeResult = false;
                    currentChapter = -1;
                    if (!isBookType24() || !isBookOpenTracked) {
                        finish();
                    }
                    return true;
                }
                break;
            case -114:
                // obj must be an Integer. The catalog status is set only when it equals 1.
                bookManager.getBook().mBookOverStatus = (Integer) message.obj;
                layoutCore.setCatalogStatus(((Integer) message.obj).intValue() == 1);
                break;
            case 111:
                try {
                    if (isBookType24()) {
                        String chapFile = (String) message.obj;
                        if (!StringUtil.isEmpty(chapFile) && FILE.isExist(chapFile)) {
                            layoutCore.notifyDownLoadChapFinish(true);
                        } else if (!isBookOpenTracked) {
                            finishWithResult(9, null, "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::");
                            finish();
                        } else {
                            layoutCore.onStopAutoScroll();
                            layoutCore.notifyDownLoadChapFinish(false);
                        }
                    } else {
                        int chapIDByChapPathName = PATH.getChapIDByChapPathName((String) message.obj);
                        // Only the chapter awaited since case 362 is appended. Completions for
                        // other chapters leave the switch at once, so the fee refresh and dialog
                        // hiding below are skipped.
                        if (chapIDByChapPathName != pageIndex) {
                            break;
                        }
                        // Cleared before appending, so a repeated completion for the same chapter
                        // no longer matches.
                        pageIndex = -1;
                        String chapPathName = PATH.getChapPathName(bookManager.getBook().mBookID, chapIDByChapPathName);
                        LOG.E("LOG", "append chap:" + chapPathName);
                        ZLError error = new ZLError();
                        boolean appendChap = layoutCore.appendChap(chapPathName, bookManager.getBook().mType, error);
                        layoutCore.notifyDownLoadChapFinish(appendChap);
                        // Only books selected by ErrorChecker are reported, and error code 205 is
                        // never reported.
                        if (ErrorChecker.shouldReport(bookPath2) && !appendChap && error.code != 205) {
                            ArrayMap map = new ArrayMap<>();
                            map.put("book_id", getBookIdText());
                            map.put("bookPath", bookPath2);
                            map.put("chapPath",
                                    FILE.isExist(chapPathName + ".error") ? chapPathName + ".error" : chapPathName);
                            map.put("scene_reason_code", String.valueOf(error.code));
                            map.put("error_msg", "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::" + error.toString());
                            map.put("scene_reason", String.valueOf(4));
                            ReportHelper.report(ReportField.OPEN_BOOK, map);
                        }
                    }
                    refreshChapterFee(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
                break;
            case 112:
                // A failure for the awaited chapter ends the wait with a toast. A failure of any
                // other chapter only posts 118. The engine is told the download failed in both
                // cases.
                if (PATH.getChapIDByChapPathName((String) message.obj) == pageIndex) {
                    hideProgressDialog();
                    APP.showToast(getResources().getString(com.vellelor.iReaderFree.R.string.chapter_accept_fail));
                    pageIndex = -1;
                } else {
                    APP.sendEmptyMessage(118);
                }
                layoutCore.notifyDownLoadChapFinish(false);
                break;
            case 113:
                showCatalogWindow(true);
                hideProgressDialog();
                break;
            case 114:
                hideProgressDialog();
                APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.refresh_tip_error));
                break;
            // These codes are consumed without action, so they never reach super.handleMessage.
            case 117:
            case 118:
            case 363:
            case 450:
            case 1000:
            case 90039:
            case 90040:
            case 90059:
            case 90060:
                break;
            case 119:
                hideProgressDialog();
                APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.pack_accept_fail));
                break;
            case 121:
                {
                    DOWNLOAD_INFO downloadInfo = (DOWNLOAD_INFO) message.getData().getSerializable("downloadInfo");
                    // Progress is tracked only while a chapter with an id above 0 is being opened.
                    if (openingChapterId > 0) {
                        String chapSuffix = bookDownloadDir + "/c-" + openingChapterId + ".zycp";
                        // show progress only for large chapter packages of the chapter being opened
                        if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.filePathName)
                                && downloadInfo.filePathName.endsWith(chapSuffix) && downloadInfo.fileTotalSize > 150000) {
                            // Only download statuses 1 and 4 show progress.
                            int downloadStatus = downloadInfo.downloadStatus;
                            if (downloadStatus == 1 || downloadStatus == 4) {
                                // The guard above keeps fileTotalSize above 150000, so the divisor
                                // fileTotalSize / 100 is at least 1500 and never zero. For 300000
                                // total and 150000 current bytes the dialog shows 50%.
                                APP.showProgressDialog("\u6b63\u5728\u8bfb\u53d6\u56fe\u4e66 "
                                        + downloadInfo.fileCurrSize / (downloadInfo.fileTotalSize / 100) + "% ");
                            }
                        }
                    }
                    AdHelper helper = adHelper;
                    if (helper != null && downloadInfo != null) {
                        helper.onDownloadProgress(downloadInfo.filePathName);
                    }
                    break;
                }
            case 122:
                {
                    AdHelper helper = adHelper;
                    if (helper != null) {
                        helper.onDownloadComplete();
                    }
                    break;
                }
            case 123:
                {
                    Bundle data = message.getData();
                    if (data != null) {
                        String bookFileName = data.getString("book_file_name");
                        Integer recBookId = message.arg1;
                        // Chapter recommendation books get no toast. Without a book file name, the
                        // toast uses the name of book_file_path without its extension.
                        if (!AdUtil.isChapterRecBook(adView, recBookId)) {
                            if (TextUtils.isEmpty(bookFileName)) {
                                APP.showToast(FILE.getNameNoPostfix(data.getString("book_file_path"))
                                        + getResources().getString(com.vellelor.iReaderFree.R.string.download_complete));
                                break;
                            }
                            APP.showToast(bookFileName
                                    + getResources().getString(com.vellelor.iReaderFree.R.string.download_complete));
                        }
                    }
                    break;
                }
            case 124:
                {
                    AdHelper helper = adHelper;
                    if (helper != null) {
                        helper.onDownloadProgress((String) message.obj);
                    }
                    break;
                }
            case 141:
                if (canUpdateCatalog()) {
                    updateCatalogPage();
                    Object obj = message.obj;
                    // The catalog is marked updated only when obj is Boolean true.
                    if (obj != null && obj instanceof Boolean && (Boolean) obj) {
                        layoutCore.setCatalogUpdated();
                    }
                }
                break;
            case 250:
                hideProgressDialog();
                APP.showToast(getResources().getString(com.vellelor.iReaderFree.R.string.chapter_accept_fail));
                pageIndex = -1;
                break;
            case 300:
                layoutCore.onRefreshPage(true);
                break;
            case 309:
                {
                    HighLighter lighter = highLighter;
                    if (lighter != null) {
                        BookController controller = bookManager;
                        if (controller != null) {
                            lighter.setBookMarks(controller.getBookMarks());
                        }
                    }
                    break;
                }
            case 361:
                {
                    ChapterDownloader.getInstance().download(message.arg1, message.arg2, 1);
                    break;
                }
            case 362:
                {
                    // Without a network (net type -1) this only shows a toast and returns. No
                    // download starts and no loading dialog appears.
                    if (Device.getNetType() == -1) {
                        APP.showToast(com.vellelor.iReaderFree.R.string.chapter_accept_fail);
                        return true;
                    }
                    int mBookID = bookManager.getBook().mBookID;
                    int chapId = (Integer) message.obj;
                    PATH.getChapPathName(mBookID, chapId);
                    // Marks this chapter as awaited so that cases 111, 112 and 250 can match it.
                    // Queued downloads of the book and any running download of this chapter are
                    // cancelled before the new download starts.
                    pageIndex = chapId;
                    ChapterDownloader.getInstance().cancelAll(mBookID, 1);
                    ChapterDownloader.getInstance().cancel(PATH.getChapPathName(mBookID, chapId));
                    String loadingPath = ChapterDownloader.getInstance().download(mBookID, chapId, 0);
                    showProgressDialog(APP.getString(com.vellelor.iReaderFree.R.string.tip_book_chap_loading),
                            new ChapterLoadCancelListener(), loadingPath);
                    break;
                }
            case 405:
                hideProgressDialog();
                // Same rule as case -119: an open type 24 book stays, and everything else closes.
                if (isBookType24() && isBookOpenTracked) {
                    break;
                }
                finish();
                break;
            case 406:
                hideProgressDialog();
                if (isBookType24() && isBookOpenTracked) {
                    break;
                }
                finish();
                break;
            case 410:
                bookManager.updateBookInfo();
                break;
            case 411:
                layoutCore.reloadChapterPatchItem(false);
                break;
            case 413:
                {
                    if (isFinishing()) {
                        return true;
                    }
                    BookController controller = bookManager;
                    if (controller != null && controller.getBook() != null) {
                        // Both flags are set before the chapter check below, so they stay set even
                        // when that check returns early.
                        isAwaitingFeeResult = true;
                        isChapFeePending = true;
                        int mBookID = bookManager.getBook().mBookID;
                        if (isBookType24()) {
                            // Type 24 books need a chapter of at least 1 to request a token.
                            // Otherwise the message is consumed without further action.
                            if (currentChapter < 1) {
                                return true;
                            }
                            APP.showProgressDialog(APP.getString(com.vellelor.iReaderFree.R.string.loading_order),
                                    new EpubManager.CancelListener() {
                                @Override
                                public void onCancel(Object param) {
                                    super.onCancel(param);
                                    // Cancelling the order dialog closes the reader only while the
                                    // book has not been opened.
                                    if (!BookBrowserFragment.isOpenTracked(BookBrowserFragment.this)) {
                                        BookBrowserFragment.this.finish();
                                    }
                                }
                            }, null);
                            ReportManager.getInstance()
                                    .log("chapFee,MSG_BOOKOPEN_REQUEST_TOKEN_LOGIN,bookId=" + mBookID + ",chapter=" + currentChapter);
                            // When the token request ends, whether it succeeded or not, a book
                            // that is not open yet is opened again.
                            EpubManager.getInstance().requestToken(mBookID, currentChapter, new TaskCallback() {
                                @Override
                                public void onTaskFinish(TaskResult taskResult, boolean success, Object data) {
                                    APP.hideProgressDialog();
                                    if (!BookBrowserFragment.isOpenTracked(BookBrowserFragment.this)) {
                                        BookBrowserFragment.retryOpenBook(BookBrowserFragment.this);
                                    }
                                }
                            }, false);
                            break;
                        }
                        // Other book types hand the purchase to the iReaderEpub URL instead of a
                        // token request.
                        String url = "iReaderEpub://book?bookid=" + mBookID;
                        actionHandler.openUrl(getActivity(), bookManager, url);
                        break;
                    }
                    return true;
                }
            case 451:
                {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), Activity_RestMinder.class);
                    BookController controller = bookManager;
                    if (controller != null && controller.getBook() != null) {
                        intent.putExtra("bname", bookManager.getBook().mName);
                        intent.putExtra("bid", bookManager.getBook().mBookID);
                    }
                    startActivity(intent);
                    // Any pending reminder is dropped before rescheduling, so at most one stays
                    // queued. A setting of 30 gives 30 * 60000 = 1,800,000 ms. A value of 0 or
                    // less stops the cycle. The long multiplication keeps large minute values from
                    // overflowing int.
                    getHandler().removeMessages(451);
                    long restMindMinutes = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
                    if (restMindMinutes > 0L) {
                        getHandler().sendEmptyMessageDelayed(451, restMindMinutes * 60000L);
                    }
                    break;
                }
            case 454:
                ReadTimer.restart();
                onRestRemindConsumed();
                break;
            case 600:
                // bookAdConfig is registered on every fee request, whichever branch follows.
                AdConfigManager.getInstance().register(bookAdConfig);
                // The fee page opens while TTS plays, or while the fragment is running with an
                // enabled book view. Otherwise the fee is cancelled.
                if (!ttsController2.isPlaying() && (isStoped() || !bookView.isEnabled())) {
                    ReadFeeManager.getInstance().onFeeCanceled();
                } else {
                    if (ttsController2.isPlaying()) {
                        // Listening is switched off around the reload and back on after it.
                        ttsController2.setListenEnabled(false);
                        ttsController2.reload();
                        ttsController2.setListenEnabled(true);
                    }
                    Intent intent = new Intent(getActivity(), ActivityFee.class);
                    intent.putExtra("start_from", 1);
                    intent.putExtra("FullScreen", false);
                    startActivityForResult(intent, 4096);
                    // The book view, and the ad helper's tip view if present, stay disabled while
                    // the fee activity for request 4096 is shown.
                    bookView.setEnabled(false);
                    AdHelper helper = adHelper;
                    if (helper != null) {
                        TextView tipView = helper.tipView;
                        if (tipView != null) {
                            tipView.setEnabled(false);
                        }
                    }
                    Util.overridePendingTransition(getActivity(), com.vellelor.iReaderFree.R.anim.slide_in_bottom_500, 0);
                }
                APP.hideProgressDialog();
                break;
            case 607:
                if (message.arg1 == getBookIdValue()) {
                    isBookUpdated = true;
                }
                break;
            case 627:
                // Without a book path or a network this returns early and leaves any progress
                // dialog as it is.
                if (TextUtils.isEmpty(bookPath)) {
                    return true;
                }
                if (Device.getNetType() == -1) {
                    return true;
                }
                if (!isStoped() && bookView.isEnabled()) {
                    Intent intent = new Intent(getActivity(), ActivityReFee.class);
                    intent.putExtra("url", bookPath);
                    // Request code 4097 keeps this result apart from the fee page of case 600.
                    startActivityForResult(intent, 4097);
                    bookView.setEnabled(false);
                    Util.overridePendingTransition(getActivity(), com.vellelor.iReaderFree.R.anim.slide_in_bottom_500, 0);
                } else {
                    ReadFeeManager.getInstance().onFeeCanceled();
                }
                APP.hideProgressDialog();
                break;
            case 1141:
                {
                    if (isBookOpenTracked) {
                        hideProgressDialog();
                    }
                    if (isFinishing()) {
                        return true;
                    }
                    // A catalog refresh reloads the whole book. Otherwise an open book applies
                    // catalog changes in place and shows the sync dialog.
                    if (isCatalogRefreshing) {
                        hideProgressDialog();
                        reloadBook();
                    } else if (isBookOpenTracked) {
                        if (isCatalogChanged()) {
                            updateCatalogPage();
                            // This assumes bookManager is a CatalogBookController whenever the
                            // catalog has changed. Any other controller throws ClassCastException
                            // here.
                            int overStatus = ((CatalogBookController) bookManager).isBookOver() ? 1 : 0;
                            if (bookManager.getBook() != null) {
                                bookManager.getBook().mBookOverStatus = overStatus;
                            }
                            layoutCore.setCatalogStatus(overStatus != 0);
                            layoutCore.setCatalogUpdated();
                        }
                        showSyncProgressDialog();
                    }
                    CatalogWindow window = catalogWindow;
                    if (window != null) {
                        WindowControl control = this.mControl;
                        BookController controller = bookManager;
                        LayoutCore layout = layoutCore;
                        RenderConfig renderConfig = configChanger.getRenderConfig();
                        View root = rootView;
                        // A missing root view gives the catalog window a width and height of 0.
                        int width = root != null ? root.getWidth() : 0;
                        View rootForHeight = rootView;
                        window.setup(control, controller, layout, renderConfig, width,
                                rootForHeight != null ? rootForHeight.getHeight() : 0, 0, getTopInset());
                    }
                    break;
                }
            case 2000:
                {
                    Object obj = message.obj;
                    if (obj == null) {
                        return true;
                    }
                    showHighlightMenu((TwoPointF) obj, false, false);
                    break;
                }
            case 2001:
                // Only a line selection adds a highlight. The popup menu is dismissed for every
                // mode.
                if (message.arg1 == HighLighter.SelectMode.line.ordinal()) {
                    // Uses the stored "HighlightColor", or -36352 when none is stored.
                    int color = SPHelper.getInstance().getInt("HighlightColor", -36352);
                    // A failure while adding the highlight is only printed. The event and the
                    // feature task below still run.
                    try {
                        if (bookManager instanceof HighlightBookController) {
                            ((HighlightBookController) bookManager).addHighlightWithStyle(null, color, true, false);
                        } else {
                            bookManager.addHighlight(null, color);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BEvent.event("ps_highlight_line");
                    TaskMgr.getInstance().addFeatureTask(16);
                }
                disPopmenu();
                break;
            case 2003:
                this.mControl.dissmiss(900000003);
                break;
            case 2006:
                {
                    if (isFinishing()) {
                        return true;
                    }
                    core engine = layoutCore;
                    if (engine == null) {
                        return true;
                    }
                    engine.clearHighlightItems();
                    bookManager.clearHighlights();
                    // Highlight mode is left only when a window control exists and the book is
                    // open.
                    if (this.mControl != null && layoutCore.isBookOpened()) {
                        exitHighlightMode(true);
                    }
                    IdeaManager loader = chapterLoader;
                    if (loader != null) {
                        loader.clear();
                    }
                    showSyncProgressDialog();
                    break;
                }
            case 7007:
                {
                    ViewHighLight highLight = highLightView;
                    if (highLight != null) {
                        Object obj = message.obj;
                        if (obj != null && obj instanceof TwoPointF) {
                            highLight.setPoints((TwoPointF) obj, message.arg1);
                        }
                    }
                    break;
                }
            case 7008:
                {
                    View highLight = highLightView;
                    if (highLight != null) {
                        highLight.invalidate();
                    }
                    break;
                }
            case 7009:
                logVisibility(message.arg1 == 1);
                break;
            case 8000:
                createHighLightView();
                break;
            case 8001:
                onSelectEnd();
                break;
            case 10101:
                openLink((String) message.obj, false, true);
                break;
            case 10102:
                openLink((String) message.obj, true, false);
                break;
            case 90001:
                onBookOpening();
                break;
            case 90002:
                onBookOpened();
                break;
            case 90003:
                onBookOpenFailed(false);
                break;
            case 90004:
                try {
                    // Any Throwable from reloadBook is printed, and the message still counts as
                    // consumed.
                    reloadBook();
                    break;
                } catch (Throwable e) {
                    e.printStackTrace();
                    break;
                }
            case 90005:
                onBookOpenFailed(true);
                break;
            case 90006:
                onBookClosed();
                break;
            case 90007:
                onPageLoaded(false);
                break;
            case 90008:
                onPageLoaded(true);
                break;
            case 90009:
                // A book that never opened gives up once the retry count exceeds 2.
                if (!isBookOpenTracked && chapDownloadRetryCount > 2) {
                    finishWithResult(9, null, "on case MSG.MSG_JNI_NEED_DOWN_CHAP::");
                    finish();
                    break;
                }
                onDownloadChapByTurn(message.arg1, message.arg2);
                break;
            case 90010:
                onChapterLoadFailed(message.arg1, message.arg2);
                break;
            case 90012:
            case 90013:
                handleChapterRefresh(message.arg1);
                break;
            case 90014:
                refreshBookmarkState();
                break;
            case 90016:
                if (!isBookType24()) {
                    onChapterDownloadRequest(message.arg1);
                }
                break;
            case 90017:
                onAutoScrollStart();
                break;
            case 90018:
                onAutoScrollEnd();
                break;
            case 90019:
                turnPage(-1);
                break;
            case 90020:
                turnPage(1);
                break;
            case 90022:
                resetChapter();
                break;
            case 90023:
                onChapterChanged(message.arg1);
                break;
            case 90024:
                {
                    Object obj = message.obj;
                    // The chapter comes from the message ints when given, or else from the current
                    // chapter. It is shifted by one, so engine index 0 becomes 1.
                    int chapIndex = (obj != null ? ((JNIMessageInts) obj).x : layoutCore.getChapIndexCur()) + 1;
                    showRemarkMenu(message.arg1, message.arg2, chapIndex, visibleRect);
                    break;
                }
            case 90025:
                showLinkPopup((JNIMessageStrs) message.obj, visibleRect);
                break;
            case 90026:
                onLinkClicked((JNIMessageStrs) message.obj);
                break;
            case 90028:
                showSelectionPopup((JNIMessageStrs) message.obj, visibleRect);
                break;
            case 90029:
                showImagePopup((JNIMessageStrs) message.obj, visibleRect);
                break;
            case 90030:
                showNotePopup((JNIMessageStrs) message.obj, message.arg1, visibleRect, false);
                break;
            case 90031:
                showNotePopup((JNIMessageStrs) message.obj, message.arg1, visibleRect, true);
                break;
            case 90032:
                showFootnote((JNIMessageStrs) message.obj, visibleRect);
                break;
            case 90034:
                onDictQuery(message.arg1);
                break;
            case 90035:
                onDictHide();
                break;
            case 90036:
                {
                    // JNIMessageInts is used as a Point, and its x and y are passed on as the last
                    // two arguments.
                    Point point = (JNIMessageInts) message.obj;
                    onImageClicked(message.arg1, message.arg2, point.x, point.y);
                    break;
                }
            case 90037:
                LOG.I("GZGZ_FEE", "MSG_JNI_NAVIGACION_SUCCESS");
                // Any Throwable in this block is printed, and the message still counts as
                // consumed.
                try {
                    releaseTts();
                    if (!canUseScrollTurn()) {
                        hideAudioLayout();
                    }
                    handleChapterLoaded(message.arg1 == 1);
                    if (readMenuBar != null && readMenuBar.isShown()) {
                        // The reset button is enabled only when the current position differs from
                        // the saved one.
                        readMenuBar.setResetButtonStatus(!bookManager.getCurrentPosition().equals(bookManager.getSavedPosition()));
                    }
                    break;
                } catch (Throwable e) {
                    e.printStackTrace();
                    break;
                }
            case 90038:
                onSelectCancel();
                break;
            case 90041:
                ttsController2.stop(BID.TTSStopBy.notRecord, false);
                if (this.mControl.isShowing(900000004)) {
                    AbsWindow window = this.mControl.getWindow(900000004);
                    if (window != null && window instanceof WindowReadTTS) {
                        ((WindowReadTTS) window).setTTSTimeout(0);
                    }
                    this.mControl.dissmiss(900000004);
                }
                break;
            case 90042:
                ttsController2.stop(BID.TTSStopBy.back, true);
                break;
            case 90043:
                ttsController2.playNext();
                break;
            case 90044:
                ttsController2.playPrev();
                break;
            case 90045:
                ttsController2.setListenEnabled(false);
                ttsController2.reload();
                ttsController2.setListenEnabled(true);
                break;
            case 90046:
                ttsController2.resume();
                break;
            case 90047:
                ttsController2.pause(true);
                break;
            case 90048:
                handleAdSwitch((JNIMessageStrs) message.obj, message.arg1, message.arg2);
                break;
            case 90049:
                {
                    GuideHelper guide = guideHelper;
                    if (guide != null && guide.isShowing()) {
                        guideHelper.dismiss();
                    }
                    if (this.mControl.isShowing(900000004)) {
                        this.mControl.dissmiss(900000004);
                        break;
                    }
                    showTtsWindow(0);
                    break;
                }
            case 90050:
                onChapterPurchased(message.arg1, message.arg2);
                break;
            case 90052:
                {
                    GalleryManager manager = galleryManager;
                    if (manager != null) {
                        manager.showGallery(visibleRect, 2, message.arg2, message.arg1, true);
                    }
                    break;
                }
            case 90053:
                {
                    GalleryManager manager = galleryManager;
                    if (manager != null) {
                        manager.showGallery(visibleRect, 1, message.arg2, message.arg1, false);
                    }
                    break;
                }
            case 90054:
                {
                    GalleryManager manager = galleryManager;
                    if (manager != null) {
                        manager.showGallery(visibleRect, 2, message.arg2, message.arg1, false);
                    }
                    break;
                }
            case 90055:
                onAudioInfo((JNIMessageStrs) message.obj, message.arg1, message.arg2);
                break;
            case 90056:
                ReportManager.getInstance().reset();
                // For type 24 books the chapter is arg2 + 1, so 0 becomes 1. Other books pass
                // -9527 in place of a chapter, both to the log and to the request.
                ReportManager.getInstance()
                        .log(new StringBuilder().append("chapFee,MSG_JNI_NEED_DOWN_DRM_TOKEN,bookId=")
                        .append(message.arg1).append(",chapter=").append(isBookType24() ? message.arg2 + 1 : -9527).toString());
                requestDrmToken(message.arg1, isBookType24() ? message.arg2 + 1 : -9527);
                break;
            case 90057:
                hideProgressDialog();
                onDrmTokenFinish();
                break;
            case 90058:
                ReportManager.getInstance().reset();
                // The chapter is derived as in case 90056: arg2 + 1 for type 24 books, otherwise
                // -9527.
                ReportManager.getInstance()
                        .log(new StringBuilder().append("chapFee,MSG_JNI_DRM_TOKEN_EXPIRE,bookId=").append(message.arg1)
                        .append(",chapter=").append(isBookType24() ? message.arg2 + 1 : -9527).toString());
                updateTiming(message.arg1, isBookType24() ? message.arg2 + 1 : -9527);
                break;
            case 90062:
                {
                    JNIMessageStrs strs = (JNIMessageStrs) message.obj;
                    if (strs != null) {
                        jniStrMap.put(strs.str1, strs.str2);
                    }
                    break;
                }
            case 90064:
                showIdeaPopup((JNIMessageStrs) message.obj, visibleRect);
                break;
            case 90065:
                onParagraphComment((JNIMessageStrs) message.obj, message.arg1, message.arg2);
                break;
            case 90066:
                showChapFeeLayer(false, layoutCore.getChapIndexCur() + 1, 0, 0);
                break;
            case 90067:
                {
                    int bookId = message.arg1;
                    int arg2 = message.arg2;
                    String url = URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bookId=" + bookId;
                    String resPath = PATH.getSerializedEpubResPathName(bookId, 0);
                    ResDownloadTask task = new ResDownloadTask(bookId, url, resPath);
                    // download the public resource package, then move it to its versioned path
                    EpubResManager.getInstance().download(task, new TaskCallback() {
                        @Override
                        public void onTaskFinish(TaskResult taskResult, boolean success, Object data) {
                            APP.hideProgressDialog();
                            String fileState = "";
                            boolean rename;
                            String serializedEpubResPathName;
                            if (success) {
                                // If a successful download leaves no file at resPath, a book that
                                // is not yet open and has public resources simply retries opening.
                                if (!BookBrowserFragment.isOpenTracked(BookBrowserFragment.this) && !FILE.isExist(resPath)
                                        && SerialEpubChecker.hasPublicRes(bookId)) {
                                    BookBrowserFragment.retryOpenBook(BookBrowserFragment.this);
                                    return;
                                }
                                // The version read from the downloaded file decides the final
                                // path. The file state is captured before the rename so that a
                                // failure report can show it beside the state after.
                                int serialEpubPubResVersion = core.getSerialEpubPubResVersion(resPath);
                                serializedEpubResPathName = PATH.getSerializedEpubResPathName(bookId,
                                        serialEpubPubResVersion);
                                fileState = BookBrowserFragment.checkFileState(BookBrowserFragment.this, resPath,
                                        serializedEpubResPathName, true);
                                // A failed rename still counts as success when the versioned file
                                // already exists.
                                rename = FILE.rename(resPath, serializedEpubResPathName);
                                if (!rename) {
                                    rename = FILE.isExist(serializedEpubResPathName);
                                }
                                if (rename) {
                                    if (!BookBrowserFragment.isOpenTracked(BookBrowserFragment.this)) {
                                        BookBrowserFragment.retryOpenBook(BookBrowserFragment.this);
                                    } else {
                                        BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(true);
                                    }
                                }
                            } else {
                                // On download failure rename is false, so the failure branch below
                                // runs.
                                serializedEpubResPathName = "";
                                rename = success;
                            }
                            // Before the book is open, a failure closes the reader with a reason
                            // that holds the download data or the file states. After it is open,
                            // only the current chapter load is failed.
                            if (!rename) {
                                if (!BookBrowserFragment.isOpenTracked(BookBrowserFragment.this)) {
                                    StringBuilder builder = new StringBuilder();
                                    builder.append("on case MSG.MSG_JNI_NEED_DOWN_PUBLIC_RES -- taskFinish=");
                                    builder.append(success);
                                    if (!success) {
                                        builder.append(" ; data=");
                                        builder.append(data == null ? "null" : data.toString());
                                    } else {
                                        builder.append(" \uff1b ");
                                        builder.append(Util.testWriteFile());
                                        builder.append(" \uff1b ");
                                        builder.append(fileState);
                                        builder.append(" \uff1b ");
                                        builder.append(BookBrowserFragment.checkFileState(BookBrowserFragment.this, resPath,
                                                serializedEpubResPathName, false));
                                    }
                                    StringBuilder reason = builder.append("::");
                                    BookBrowserFragment.this.finishWithResult(9, null, reason.toString());
                                    BookBrowserFragment.this.finish();
                                } else {
                                    BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                                    BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                                }
                            }
                        }
                    });
                    break;
                }
            case 90069:
                {
                    AudioPlayer player = ttsController2;
                    if (player != null) {
                        player.stop(BID.TTSStopBy.notRecord, true);
                        int currentChapIndex = bookManager.getCurrentChapterIndex();
                        int arg1 = message.arg1;
                        // TTS jumps only when it stopped in a chapter other than the current one.
                        if (currentChapIndex != arg1) {
                            layoutCore.onGotoChap(arg1);
                        }
                    }
                    break;
                }
            case 90070:
                resetChapter();
                if (bookManager.getCurrentChapterIndex() != message.arg1) {
                    layoutCore.onNextPage(0, 0);
                }
                break;
            case 90071:
                if (message.obj != null) {
                    BookController controller = bookManager;
                    if (controller != null && !controller.isClosed()) {
                        ReadOrder readOrder = (ReadOrder) message.obj;
                        if (readOrder != null) {
                            DownloadInfo downloadInfo = readOrder.downloadInfo;
                            // Orders for another book, or orders without download info, are
                            // ignored.
                            if (downloadInfo == null || downloadInfo.bookId != bookManager.getBook().mBookID) {
                                break;
                            }
                            AdConfig adConfig = AdConfig.getInstance();
                            int showAd = readOrder.chargingInfo.showAd;
                            DownloadInfo orderDownloadInfo = readOrder.downloadInfo;
                            adConfig.updateChapterAd(showAd, orderDownloadInfo.bookId, orderDownloadInfo.chapterId);
                            refreshChapterAd();
                            // The cache key is the book id followed by the chapter id as text;
                            // book 12 and chapter 3 give "123". Case 90072 builds the same key
                            // from arg1 and arg2.
                            String key = String.valueOf(readOrder.downloadInfo.bookId) + readOrder.downloadInfo.chapterId;
                            ReadOrder cachedOrder = BookBrowserPresenter.readOrderCache.get(key);
                            // carry over the preview text and auto-buy switch of an earlier order
                            if (cachedOrder != null) {
                                BookBrowserPresenter.readOrderCache.remove(cachedOrder);
                                // The "fee_preview_load_error" marker written by case 90072 is not
                                // carried over. The new order then has empty preview text and
                                // loads its preview again below.
                                if (!TextUtils.isEmpty(cachedOrder.mPreReadValue)
                                        && !"fee_preview_load_error".equals(cachedOrder.mPreReadValue)) {
                                    readOrder.mPreReadValue = cachedOrder.mPreReadValue;
                                }
                                FeePreInfo mFeePreInfo = readOrder.mFeePreInfo;
                                if (mFeePreInfo != null) {
                                    FeePreInfo cachedFeePreInfo = cachedOrder.mFeePreInfo;
                                    if (cachedFeePreInfo != null) {
                                        mFeePreInfo.mAutoBuySwitch = cachedFeePreInfo.mAutoBuySwitch;
                                    }
                                }
                            }
                            BookBrowserPresenter.readOrderCache.put(
                                    String.valueOf(readOrder.downloadInfo.bookId) + readOrder.downloadInfo.chapterId, readOrder);
                            if (readOrder.downloadInfo != null) {
                                ChargingInfo chargingInfo = readOrder.chargingInfo;
                                // Preview and fee handling apply only to chapters priced above 0.
                                if (chargingInfo != null && chargingInfo.price > 0.0F) {
                                    // This must be read before feeUnit is overwritten on the next
                                    // line. It records whether the presenter had no fee unit
                                    // before this priced order.
                                    int noFeeUnitYet = ((BookBrowserPresenter) mPresenter).feeUnit == 0 ? 1 : 0;
                                    ((BookBrowserPresenter) mPresenter).feeUnit = readOrder.downloadInfo.feeUnit;
                                    // An order without preview text loads one when a preview URL
                                    // exists. hasPreRead tells whether a preview exists or is
                                    // being loaded.
                                    if (TextUtils.isEmpty(readOrder.mPreReadValue)) {
                                        if (TextUtils.isEmpty(readOrder.downloadInfo.chapterPreReadUrl)) {
                                            ((BookBrowserPresenter) mPresenter).hasPreRead = false;
                                        } else {
                                            ((BookBrowserPresenter) mPresenter).hasPreRead = true;
                                            LOG.I("GZGZ_FEE", "loadChapPreRead:" + readOrder.downloadInfo.chapterId);
                                            mPresenter.loadChapPreRead(String.valueOf(readOrder.downloadInfo.bookId), readOrder);
                                        }
                                    } else {
                                        ((BookBrowserPresenter) mPresenter).hasPreRead = true;
                                    }
                                    // The first priced order refreshes the fee layer with -2
                                    // instead of a chapter id. Later orders refresh the chapter
                                    // they belong to.
                                    if (noFeeUnitYet != 0) {
                                        refreshChapterFee(-2);
                                        break;
                                    }
                                    refreshChapterFee(readOrder.downloadInfo.chapterId);
                                }
                            }
                        }
                    }
                }
                break;
            case 90072:
                {
                    BookController controller = bookManager;
                    if (controller != null && !controller.isClosed()) {
                        int arg1 = message.arg1;
                        // Failures reported for another book are ignored, though the menu bar
                        // below is still refreshed.
                        if (arg1 != bookManager.getBook().mBookID) {
                            break;
                        }
                        int arg2 = message.arg2;
                        String key = String.valueOf(arg1) + arg2;
                        ReadOrder order = BookBrowserPresenter.readOrderCache.get(key);
                        // A failed preview load is recorded with the "fee_preview_load_error"
                        // marker, and a placeholder order is created when none is cached. The fee
                        // layer is then refreshed for that chapter. An order that already has
                        // preview text is left unchanged.
                        if (order == null) {
                            ReadOrder errorOrder = new ReadOrder();
                            errorOrder.mPreReadValue = "fee_preview_load_error";
                            BookBrowserPresenter.readOrderCache.put(key, errorOrder);
                            refreshChapterFee(arg2);
                        } else if (TextUtils.isEmpty(order.mPreReadValue)) {
                            order.mPreReadValue = "fee_preview_load_error";
                            refreshChapterFee(arg2);
                        }
                    }
                    RelativeLayout layout = readMenuBar;
                    if (layout != null && layout.isShown()) {
                        readMenuBar.refreshChapUI();
                    }
                    break;
                }
            case 90073:
                try {
                    // A non-Integer obj throws ClassCastException, which is caught and ignored.
                    if (message.obj != null && bookManager != null && !bookManager.isClosed()) {
                        refreshChapterFee((Integer) message.obj);
                    }
                    break;
                } catch (Exception e) {
                    break;
                }
            case 90100:
                updateAdLayout(true);
                break;
            case 200003:
                {
                    AudioPlayer player = ttsController2;
                    if (player != null) {
                        player.resumePlay();
                    }
                    break;
                }
            case 200004:
                // There is no break here. After onVoiceExit this falls through into 200005, so the
                // read view is refreshed as well.
                onVoiceExit();
            case 200005:
                refreshReadView();
                break;
            case 200201:
                isRemoteControlOn = false;
                break;
            case 200202:
                isRemoteControlOn = true;
                break;
            case 200301:
                {
                    core engine = layoutCore;
                    if (engine != null) {
                        engine.onNextPage(0, 0);
                        refreshReadView();
                    }
                    break;
                }
            case 200302:
                {
                    core engine = layoutCore;
                    if (engine != null) {
                        engine.onPrevPage(0, 0);
                        refreshReadView();
                    }
                    break;
                }
            case 210001:
                {
                    AdBundleProvider timer = readTimer;
                    if (timer != null) {
                        timer.pause();
                    }
                    break;
                }
            case 910034:
                {
                    // The flag is stored even when no guide of type 19 is showing.
                    SPHelperTemp.getInstance().setBoolean("guideOld19", true);
                    GuideHelper guide = guideHelper;
                    if (guide != null && guide.getType() == 19) {
                        guideHelper.dismiss();
                    }
                    break;
                }
            case 910045:
                setFullScreen(true);
                break;
            case 910046:
                setFullScreen(false);
                break;
            case 910047:
                onMenuShow();
                break;
            case 910048:
                onMenuHide();
                break;
            case 910049:
                onMenuDismiss();
                break;
            case 910050:
                refreshChapterAd();
                break;
            case 910051:
                showGuide();
                break;
            case 910052:
                hideGuide();
                break;
            case 910053:
                {
                    int page = message.arg1;
                    // The single shared runnable gets the new page before it is posted, so
                    // delayedPageRunnable must be set before this message arrives.
                    delayedPageRunnable.setPage(page);
                    getHandler().post(delayedPageRunnable);
                    break;
                }
            case 910054:
                {
                    Object obj = message.obj;
                    if (obj != null) {
                        handleCommand(String.valueOf(obj));
                    }
                    break;
                }
            case 920001:
                // Only a foreground fee task with arg1 equal to 1 tells the engine the chapter is
                // ready. The background flag is cleared after the fee refresh, ready for the next
                // task.
                if (!isBackgroundFeeTask && message.arg1 == 1) {
                    layoutCore.notifyDownLoadChapFinish(true);
                }
                refreshChapterFee(-1);
                isBackgroundFeeTask = false;
                break;
            case 920002:
                // A failed refresh closes the reader only during a catalog refresh.
                if (isCatalogRefreshing) {
                    APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.refresh_tip_error));
                    finish();
                }
                break;
            case 920003:
                if (!isBackgroundFeeTask) {
                    // There is no break here. After the optional loading dialog this falls through
                    // into 920004, which closes a book that is not open yet or refreshes the menu
                    // bar's chapter UI.
                    APP.showProgressDialog(ProgressStrings.loadingText, new EpubManager.CancelListener());
                }
            case 920004:
                {
                    if (!isBookOpenTracked) {
                        finish();
                        break;
                    }
                    RelativeLayout layout = readMenuBar;
                    if (layout != null && layout.isShown()) {
                        readMenuBar.refreshChapUI();
                    }
                    break;
                }
            case 920005:
                {
                    // A book that is not open yet closes with the failure text capped at 3000
                    // characters, so a 5000-character text keeps its first 3000. An open book only
                    // fails the current chapter load.
                    if (!isBookOpenTracked) {
                        Object obj = message.obj;
                        String failInfo;
                        if (obj == null) {
                            failInfo = "";
                        } else {
                            failInfo = String.valueOf(obj);
                        }
                        finishWithResult(9, null,
                                "on case MSG.MSG_SERIALIZED_EPUB_CHAPFEE_FEETASK_FAIL::"
                                + (failInfo.length() > 3000 ? failInfo.substring(0, 3000) : failInfo));
                        finish();
                    } else {
                        layoutCore.onStopAutoScroll();
                        layoutCore.notifyDownLoadChapFinish(false);
                    }
                    RelativeLayout layout = readMenuBar;
                    if (layout != null && layout.isShown()) {
                        readMenuBar.refreshChapUI();
                    }
                    break;
                }
            case 920008:
                // The global dialog flag is cleared before onGlobalDialogClosed runs.
                GlobalFieldRely.isShowingGlobalDialog = false;
                onGlobalDialogClosed();
                break;
            case 920017:
                checkBookUpdate();
                break;
            case 920018:
                handleExtraMessage(message);
                break;
            case 920035:
                {
                    startVideoReward("VIDEOFREE", "VIDEOTTS");
                    break;
                }
            case 920036:
                onGlobalDialogClosed();
                break;
            default:
                // Only codes without a case reach the base fragment's handler. Cases that return
                // early skip it too.
                consumed = 0;
                return consumed == 1 || super.handleMessage(message) ? true : result;
        }
        // Every case that breaks out of the switch is counted as consumed, so the method returns
        // true and super.handleMessage is never reached; result is never set to true in this
        // method.
        consumed = 1;
        return consumed == 1 || super.handleMessage(message) ? true : result;
    }
}
