package com.torbedor.iReader.read.ui;

import detail.AdHelper;
import detail.AutoScroller;
import detail.BookKeyHandler;
import detail.FragmentCallback;
import detail.PageTurner;
import detail.ReadStateHelper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import readpage.ChapterLoader;
import readpage.ReadDialogFactory;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.TDHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.read.ui.bean.RecommendBookBean;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.RatingBar2;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowControl;

import bookmark.BookmarkPanel;

import bottombar.BookmarkManager;

import browser.BrowserLauncher;

import catalog.CatalogWindow;

import controller.BookController;
import controller.ChapterBookController;
import controller.SerialEpubController;

import download.ChapPackDownloader;
import download.DownloadManager;

import downloadkey.DownloadKeys;

import fee.FeeUnitInfo;

import localdownload.BookDownloadEvent;
import localdownload.BookDownloadListener;
import localdownload.RecentBookChecker;

import login.LoginHelper;

import menu.ReadMenuHelper;

import presenter.BookBrowserPresenter;

import privilege.PrivilegeManager;

import reward.VideoRewardHelper;

import seekbar.SeekChangeListener;

import analytics.SensorsTracker;

import session.ReadingSession;

import stat.ClickStatistics;

import track.ReadMenuTracker;

import videoagain.VideoAgainHelper;

/**
 * Reading screen fragment. It receives layout engine events, token loading and epub font switch
 * notices, and hosts the reading menu, ads and downloads for the open book.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentCallback {
    public LayoutCore layoutCore;
    public HighLighter highLighter;
    public int currentPageIndex = -1;
    public int chapterIndex;
    public Activity_BookBrowser_TXT activity;
    public ReadDialogFactory bookCache;

    public Time mTime = new Time();

    public String bookId;
    public boolean isAdLoaded;
    public String adId;
    public int adStatus;

    public long startTime;
    public long feeStartTime;
    public long readStartTime;
    public ReadingSession mSession;

    public JNIDividePageCallback dividePageCallback;
    public JNINavigationCallback navigationCallback;
    public float brightnessValue;

    public BookController bookManager;
    public ChapterLoader chapterLoader;

    public CatalogWindow catalogWindow;
    public ReadMenuHelper mMenuHelper = new ReadMenuHelper();
    public RecommendBookBean mRecommendBook;

    public boolean flagC;
    public boolean flagP;

    public boolean canResumeTts = true;

    public boolean isBookReady;
    public boolean isPaused;
    public boolean isFromPayDialog;
    public boolean isFirstLoad;
    public AbsWindow currentWindow2;
    public VideoAgainHelper dialogHelper = new VideoAgainHelper();

    public VideoRewardHelper chapterLoaderTask;

    public long lastReadTime;
    public boolean isNeedRefresh;
    public IAdView adView;
    public IAdView adViewBottom;
    public IAdView bottomAdView;
    public IAdView readEndAdView;
    public AdHelper adHelper;

    public FrameLayout contentContainer;
    public NightShadowBookBrowserFrameLayout frameLayout;
    public PageTurner actionHandler;
    public LayoutInflater layoutInflater;
    public Rect visibleRect;
    public BookmarkManager bottomBarWindow;
    public ViewHighLight highLightView;

    public long lastChapterTime;
    public boolean isActive;
    public AutoScroller autoScroller;
    public BookKeyHandler bookKeyHandler;
    public CommonWindow commonWindow;
    public int chapDownloadRetryCount;
    public BookmarkPanel bookmarkPanel;
    public ReadStateHelper readStateHelper;
    public boolean hasShownGuide;
    public boolean isRestoring;
    public boolean isOpening;

    public RatingBar2.OnRatingListener ratingListener;
    public boolean hasDownloadMark;
    public boolean autoOpenFlag;
    public RectF pageRect;
    public boolean isDrmBook;
    public final int checkIntervalMillis;

    public AlertDialog alertDialog;

    /**
     * Static bridges take the fragment explicitly, so helper classes can read or drive its state
     * without holding private access.
     */
    public static WindowControl getWindowControl13(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getWindowControlOf(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static AlertDialog getVipExpiredDialog(BookBrowserFragment fragment) {
        return fragment.alertDialog;
    }

    /**
     * Writes canResumeTts and returns the value written.
     */
    public static boolean setAutoRefresh(BookBrowserFragment fragment, boolean autoRefresh) {
        fragment.canResumeTts = autoRefresh;
        return autoRefresh;
    }

    public static boolean setFromPayDialog(BookBrowserFragment fragment, boolean fromPayDialog) {
        fragment.isFromPayDialog = fromPayDialog;
        return fromPayDialog;
    }

    public static RecommendBookBean setRecommendBook(BookBrowserFragment fragment, RecommendBookBean bean) {
        fragment.mRecommendBook = bean;
        return bean;
    }

    public static void reloadPage(BookBrowserFragment fragment) {
        fragment.scheduleDelayedMessage();
    }

    public static void callOpenBbs(BookBrowserFragment fragment) {
        fragment.openBbs();
    }

    public static int callGetCurrentChapterIndex(BookBrowserFragment fragment) {
        return fragment.getCurrentChapterIndex();
    }

    public static void callHideIdeaGuides(BookBrowserFragment fragment) {
        fragment.hideIdeaGuides();
    }

    public static void callHandleCommand(BookBrowserFragment fragment, String command) {
        fragment.handleCommand(command);
    }

    public static void callUpdateReadState(BookBrowserFragment fragment) {
        fragment.updateReadState();
    }

    public static boolean callIsOpenDone(BookBrowserFragment fragment) {
        return fragment.isOpenDone();
    }

    public static boolean getPausedFlag(BookBrowserFragment fragment) {
        return fragment.isPaused;
    }

    public static void callAddHighlight(BookBrowserFragment fragment) {
        fragment.addHighlight();
    }

    public static CommonWindow getCommonWindow(BookBrowserFragment fragment) {
        return fragment.commonWindow;
    }

    public static boolean callCloseDialog(BookBrowserFragment fragment, AlertDialog dialog) {
        return fragment.closeDialog(dialog);
    }

    public static void callRefreshMenuState(BookBrowserFragment fragment) {
        fragment.refreshMenuState();
    }

    /**
     * Returns null for a null or empty array. Each entry is trimmed before parsing, and an
     * unparsable entry becomes -1: {" 3", "x", "12"} gives {3, -1, 12}. A literal "-1" cannot be
     * told apart from a bad entry, and only NumberFormatException is caught.
     */
    public static int[] parseIntArray(String[] values) {
        if (values == null || values.length == 0) {
            return null;
        } else {
            int[] result = new int[values.length];
            for (int i = 0; i < values.length; i++) {
                try {
                    result[i] = Integer.parseInt(values[i].trim());
                } catch (NumberFormatException e) {
                    result[i] = -1;
                }
            }
            return result;
        }
    }

    private void showVipExpiredDialog() {
        String videoAgainText="";
        // The video-again button gets text and becomes visible only when that option is enabled
        // and the tip is shown. With empty text it keeps the visibility set in the layout.
        if(VideoAgainHelper.isAgainEnabled("VIDEOFREE","VIDEOVIPEXPIRE") && isTipShown()) {
            videoAgainText = dialogHelper.getAgainText("VIDEOFREE","VIDEOVIPEXPIRE");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),com.vellelor.iReaderFree.R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert4);
        View dialogView = View.inflate(getActivity(),com.vellelor.iReaderFree.R.layout.vip_expride_dialog,null);
        View openBtn = dialogView.findViewById(com.vellelor.iReaderFree.R.id.vip_expired_open);
        TextView againBtn = (TextView) dialogView.findViewById(com.vellelor.iReaderFree.R.id.vip_expired_video);
        TextView endBtn = (TextView) dialogView.findViewById(com.vellelor.iReaderFree.R.id.vip_expired_exit);
        if(!TextUtils.isEmpty(videoAgainText)){
            againBtn.setText(videoAgainText);
            againBtn.setVisibility(View.VISIBLE);
        }
        builder.setView(dialogView);
        alertDialog = builder.create();
        View.OnClickListener onCLickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(againBtn == v){
                    sendClickEvent(BookBrowserFragment.this,"VIDEOFREE","VIDEOVIPEXPIRE");
                    TDHelper.onEvent("privilege_end_reward_video_btn_click");
                }else if(endBtn == v){
                    // The progress dialog is shown and hidden within this one click, so it covers
                    // only work that updateBookStatus does synchronously.
                    APP.showProgressDialog("");
                    updateBookStatus(BookBrowserFragment.this);
                    getVipExpiredDialog(BookBrowserFragment.this).dismiss();
                    APP.hideProgressDialog();
                    TDHelper.onEvent("privilege_end_cancel_btn_click");
                } else if (openBtn == v) {
                    // Without a handler the click is still tracked before returning. The privilege
                    // opening is posted rather than run inline, and the dialog stays open on this
                    // path.
                    if (getHandler() == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            PrivilegeManager.getInstance().openPrivilege(0, false, -1);
                            TDHelper.onEvent("privilege_end_privilege_btn_click");
                        }
                    });
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        openBtn.setOnClickListener(onCLickListener);
        againBtn.setOnClickListener(onCLickListener);
        endBtn.setOnClickListener(onCLickListener);

        // The dialog cannot be cancelled by back or by touching outside, so only its buttons close
        // it. Only the exit button dismisses it here.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
        TDHelper.onEvent("privilege_end_dialog_expose");
        // The global-dialog flag is raised after show() and cleared only by the dismiss listener,
        // so it stays true for as long as the dialog is up.
        GlobalFieldRely.isShowingGlobalDialog = true;
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        // Outside portrait the dialog width is set to 45% of the display width, so a 2000 px wide
        // display gives 900 px. This is applied after show().
        if(activity!=null&&activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            //横屏就动态修改dialog
            Window window = alertDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = (int) (DeviceInfor.DisplayWidth(getActivity())*0.45);
                window.setAttributes(params);
            }
        }
    }

    private void requestVideoAd(FeeUnitInfo fee){
        // The video is requested only when the ad proxy can be created. fee must not be null,
        // since its feeUnit is read directly.
        final Proxy adProxy = (AdProxy)ProxyFactory.createProxy(AdProxy.class);
        if(adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "init_video");
            bundle.putString("reward_video_position","VIDEOFREE");
            bundle.putString("param_video_bookid",bookId);
            bundle.putInt("param_fee_unit", fee.feeUnit);
            adProxy.transact(bundle, null);
        }
    }

    /**
     * A null result counts as no reward, no repeat and an empty setting id. The reward helper is
     * created lazily on the first reward.
     */
    private void handleRewardResult(String position, Bundle result){
        boolean hasReward = false;
        if(result != null){
            hasReward = result.getBoolean("reward_video_result");
        }
        boolean isRewardAgain = false;
        if(result != null){
            isRewardAgain = result.getBoolean("param_reward_again");
        }
        String settingId = "";
        if(result != null){
            settingId = result.getString("param_video_setting_id");
        }
        LOG.I("GZGZ_VIDEO", "收到isRewardAgain：" + isRewardAgain);
        if(hasReward) {
            if(chapterLoaderTask == null){
                chapterLoaderTask = new VideoRewardHelper();
            }
            chapterLoaderTask.onVideoRewarded(settingId,position,isRewardAgain,null);
        }
        // The download position only needs the reward itself. Every other position also needs a
        // live fragment with a book controller before the page is refreshed.
        if("VIDEODOWNLOAD".equals(position)) {
            if(hasReward){
                isNeedRefresh = true;
                startChapterDownload();
                createSerializedFlag();
            }
        }else{
            if(!isFinishing() && getActivity()!=null && bookManager != null) {
                if(result != null && hasReward) {
                    refreshAfterLoad(position);
                    // The TTS position additionally starts the TTS plugin after the refresh.
                    if("VIDEOTTS".equals(position)){
                        startTtsPlugin();
                    }
                }
            }
        }
    }

    /**
     * The same bundle, built with -100 in two slots, is shared by all four ad views.
     */
    private void noticeAdsPageChanged(boolean xs,int start,int end,int chapterIndex,int adId,int adSize){
        Bundle bundle = buildReadPageAdBundle(start, end, adSize, -100, AdUtil.booleanToInt(xs));
        AdUtil.noticeAdPageChanged(adView, xs, start, end, chapterIndex, adId, adSize, bundle);
        AdUtil.noticeAdPageChanged(adViewBottom, xs, start, end, chapterIndex, adId, adSize, bundle);
        AdUtil.noticeAdPageChanged(bottomAdView, xs, start, end, chapterIndex, adId, adSize, bundle);
        AdUtil.noticeAdPageChanged(readEndAdView, xs, start, end, chapterIndex, adId, adSize, bundle);
        buildReadPageAdBundle(start, end, adSize, -100, AdUtil.booleanToInt(xs));
    }

    /**
     * The hide notice carries the JNI ad item id on top of the common page bundle.
     */
    private void notifyAdPageHide(IAdView adView,int item,int chapter,int start,int end){
        Bundle bundle = buildReadPageAdBundle(chapter, start, end, -100, -100);
        bundle.putInt("param_jni_ad_item_id",item);
        AdUtil.onPageHide(adView, bundle);
    }

    private void onOpenFail(int failCode, String failMsg) {
        finishWithResult(failCode, failMsg, "");
    }

    private void finishWithResult(int failCode,String failMsg,String remindMsg) {
        // The result code is 0 when flagP is set and 4 otherwise. The fail code and message are
        // kept on the menu helper, and flagC is set before the error is shown.
        int openCode = flagP ? 0 : 4;
        Intent intent = new Intent();
        intent.putExtra("OpenFailCode", failCode);
        intent.putExtra("OpenFailMessage", failMsg);
        setResult(openCode, intent);
        mMenuHelper.failCode = failCode;
        mMenuHelper.failMessage = failMsg;
        flagC = true;
        showOpenBookError(remindMsg);
    }

    private void startChapterDownload() {
        final BookItem bookItem = bookManager.getBookItem();
        final int bookID = bookItem.mBookID;

        boolean isRunning = false;
        // Type 24 books can be fetched through two download keys, the chapter pack and the whole
        // book. Either one running counts as busy, so a second job is not queued.
        if (bookItem.mType == 24) {
            isRunning = DownloadManager.getInstance().isRunning(DownloadKeys.chapPackKey("" + bookID));
            if (!isRunning) {
                isRunning = DownloadManager.getInstance().isRunning(DownloadKeys.wholeBookKey("" + bookID));
            }
        } else {
            isRunning = RecentBookChecker.getInstance().isDownloading(bookItem.mFile);
        }

        if (isRunning) {
            APP.showToast(com.vellelor.iReaderFree.R.string.chap_download_ing);
            return;
        } else {
            APP.showToast("开始下载");
        }

        // The casts in the loop below need one of these two controller types. For any other
        // controller nothing is downloaded, though the start toast has already been shown.
        if (bookManager instanceof ChapterBookController == false && bookManager instanceof SerialEpubController == false) {
            return;
        }

        // Scanning starts at the current chapter only when isTipShown() holds, otherwise at
        // chapter 0. It stops at the first chapter the controller reports as absent or missing. If
        // none is missing, index ends equal to getChapterCount().
        final int startIndex = isTipShown() ? bookManager.getChapIndex() : 0;
        int index = startIndex;
        for (; index < bookManager.getChapterCount(); index++) {
            if (bookItem.mType == 24) {
                if (((SerialEpubController) bookManager).isChapterAbsent(index)) {
                    break;
                }
            } else {
                if (((ChapterBookController) bookManager).isChapterMissing(index)) {
                    break;
                }
            }
        }
        // The index handed to the downloader is one past the first gap. With 10 chapters and
        // chapter 4 the first missing one, 5 is sent. If nothing is missing it becomes
        // getChapterCount() + 1.
        index++;

        if (bookItem.mType == 24) {
            ChapPackFeeInfo info = new ChapPackFeeInfo();
            info.bookId = bookID;
            info.bookName = bookItem.mName;
            info.startIndex = index;
            String url = URL.URL_EBK3_KEY_DOWNLOAD + bookID;
            url = URL.appendURLParam(url);
            ChapPackDownloader.getInstance().download(1, url, info, getDownloadReferer(), getDownloadProgressListener());

        } else {
            RecentBookChecker.getInstance().setProgressListener(new BookDownloadListener() {
                @Override
                public void onEventProgress(BookDownloadEvent msg, boolean success) {
                    showDownloadResult(success);
                }
            });
            RecentBookChecker.getInstance().startDownload(bookID, index, bookItem.mFile, bookManager.getChapterCount());
        }
    }

    /**
     * An empty "DCBY" file is written into the book's serialized epub folder only while that book
     * is not yet ready. hasDownloadMark records whether the file was created.
     */
    private void createSerializedFlag() {
        if (!isSerializedEpubReady()) {
            hasDownloadMark = FILE.createEmptyFile(PATH.getSerializedEpubBookDir(getBookId2()) + "DCBY");
        }
    }

    private void openBbs() {
        // The forum opens 250 ms later. The event reports a one-based chapter index, while the URL
        // carries the chapter id from getCurrentChapterId().
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                params.put("bid", String.valueOf(bookManager.getBookItem().mBookID));
                params.put("cid", String.valueOf(layoutCore.getChapIndexCur() + 1));
                BEvent.event("bkmu14", params);

                int cid = getCurrentChapterId();
                String url = URL.URL_BOOK_BBS + bookManager.getBookItem().mBookID + "&cid=" + cid + "&pk=client_readMenu";
                BrowserLauncher.openUrl(getActivity(), url, false, false);
            }
        }, 250L);
    }

    /**
     * A logged-in account with a valid token opens the dialog at once. Otherwise the refresh for
     * that chapter runs from the login callback.
     */
    private void openVideoAfterLogin(int chapIndex) {
        if (Account.getInstance().isLoggedIn() && Account.getInstance().isTokenValid()) {
            showChapterEditDialog(chapIndex);
        } else {
            LoginHelper.checkLogin(getActivity(), new Runnable() {
                @Override
                public void run() {
                    refreshByIndex(BookBrowserFragment.this, chapIndex);
                }
            });
        }
    }

    private void initBottomBar(){
        bottomBarWindow = new BookmarkManager(getContext());
        // A match-parent frame with bottom gravity keeps the bar's content at the bottom of the
        // container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        bottomBarWindow.attach(contentContainer,params);
        bottomBarWindow.setOnRatingListener(ratingListener);
    }


    private void logReadMenuClick(String type) {
        // Nothing is logged until a book item exists. The nested map is sent as its toString()
        // text under "ext".
        if (bookManager == null || bookManager.getBookItem() == null) {
            return;
        }
        ArrayMap<String, String> moduleMap = new ArrayMap<String, String>();
        moduleMap.put("page_type", "reading");
        moduleMap.put("page_name", bookManager.getBookItem().mName);
        moduleMap.put("page_key", String.valueOf(bookManager.getBookItem().mBookID));
        moduleMap.put("cli_res_type", "gold");
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("button_type", type);
        moduleMap.put("ext", map.toString());
        BEvent.clickEvent(moduleMap, false, null);
    }

    private void initReadMenu(final ReadMenu_Bar readMenu) {
        final boolean byPage = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
        // The last argument is the page step: 2 in two-page layout, 1 otherwise.
        readMenu.initWindowReadProgress(layoutCore, byPage, 0, layoutCore.isTwoPage() ? 2 : 1);
        // The position is captured once, when the menu is set up. Every later seek, jump or
        // chapter click stores this same value as the undo position, so "Reset" returns to where
        // the menu was opened.
        final String position = layoutCore.getPosition();
        readMenu.setListenerChangeSeek(new SeekChangeListener() {
            @Override
            public void onSeekChanged(View v, float index) {
                if (readMenu != null) {
                    readMenu.setSlideTipViewVisibility(View.GONE);
                }
                bookManager.setUndoPosition(position);
                if (byPage) {
                    bookManager.gotoPage((int) index);
                } else {
                    // In percent mode the seek value is scaled by 10000, so 2500 becomes 0.25 for
                    // gotoPercent.
                    float i = index / 10000.0f;
                    bookManager.gotoPercent(i);
                }
                refreshReadPage(BookBrowserFragment.this);

                BEvent.event("bkmu1002");
                SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "阅读器操作", "拖动章节");
            }
        });
        readMenu.setListenerSeekBtnClick(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int progress, int step, boolean disableNext, boolean disablePre) {
                bookManager.setUndoPosition(position);
                // Type 10 books check disableNext before disablePre and move with nextChapter() at
                // the end. Other types check disablePre first and use jumpNext. When both flags
                // are set, type 10 goes forward and every other type goes back.
                if (bookManager.getBookItem().mType != 10) {
                    if (disablePre) {
                        bookManager.jumpPrev(0, 0);
                    } else if (disableNext) {
                        bookManager.jumpNext(0, 0);
                    } else {
                        if (byPage) {
                            // In page mode the target is the current progress plus the step. A
                            // step of -1 from page 12 lands on page 11.
                            bookManager.gotoPage(progress + step);
                        } else {
                            if (step > 0) {
                                bookManager.jumpNext(0, 0);
                            } else if (step < 0) {
                                bookManager.jumpPrev(0, 0);
                            }
                        }
                    }
                } else {
                    if (disableNext) {
                        bookManager.nextChapter();
                    } else if (disablePre) {
                        bookManager.jumpPrev(0, 0);
                    } else {
                        if (byPage) {
                            bookManager.gotoPage(progress + step);
                        } else {
                            if (step > 0) {
                                bookManager.jumpNext(0, 0);
                            } else if (step < 0) {
                                bookManager.jumpPrev(0, 0);
                            }
                        }
                    }
                }
            }
        });
        readMenu.setPreNextClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onSwitchFinished();
                String action = (String) v.getTag();
                if (readMenu != null) {
                    readMenu.setSlideTipViewVisibility(View.GONE);
                }
                // The action comes from the view tag and is matched ignoring case.
                if (action.equalsIgnoreCase("Reset")) {
                    String book = bookManager.getUndoPosition();
                    if (book != null) {
                        bookManager.gotoPosition(book);
                        refreshReadPage(BookBrowserFragment.this);
                    }
                    updateMenuBar(BookBrowserFragment.this, readMenu);
                } else if (action.equalsIgnoreCase("Pre")) {
                    SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "阅读器操作", "上一章");
                    ReadMenuTracker.trackMenuAction(getBookIdText(), "previous_chapter");
                    bookManager.setUndoPosition(position);
                    // The undo position is stored even when there is no previous chapter and only
                    // the toast is shown.
                    if (bookManager.hasPrevChapter() == false) {
                        APP.showToast(com.vellelor.iReaderFree.R.string.read_pre_Chap_frist);
                    } else {
                        bookManager.prevChapter();
                        refreshReadPage(BookBrowserFragment.this);
                    }
                    updateMenuBar(BookBrowserFragment.this, readMenu);
                } else if (action.equalsIgnoreCase("Next")) {
                    SensorsTracker.trackOperationWhileReading(getBookIdText(), "book", "阅读器操作", "下一章");
                    ReadMenuTracker.trackMenuAction(getBookIdText(), "next_chapter");
                    bookManager.setUndoPosition(position);
                    ClickStatistics.getInstance().recordClick("CLI_bkmu1001", "ReadMenu");
                    if (bookManager.hasNextChapter() == false) {
                        APP.showToast(com.vellelor.iReaderFree.R.string.read_next_Chap_last);
                    } else {
                        bookManager.nextChapter();
                    }
                    updateMenuBar(BookBrowserFragment.this, readMenu);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The divide-page callback exists only in page mode; percent mode leaves it null. Both a
        // finished divide and a successful navigation report status 99 to the menu.
        if (byPage) {
            dividePageCallback = new JNIDividePageCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onChange(int status) {
                    readMenu.onChangeDivideStatus(status);
                }

                @Override
                public void onEnd() {
                    readMenu.onChangeDivideStatus(99);
                    onDividePageEnd(BookBrowserFragment.this);
                }
            };
        } else {
            dividePageCallback = null;
        }
        navigationCallback = new JNINavigationCallback() {
            @Override
            public void onNavigationSuccess() {
                readMenu.onChangeDivideStatus(99);
            }
        };
    }

}
