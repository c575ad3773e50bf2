package com.torbedor.iReader.read.ui;
import detail.FragmentCallback;
import detail.PageTurner;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import readdialog.ReadDialogFactory;

import com.airbnb.lottie.LottieAnimationView;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressLayout;
import com.torbedor.iReader.task.gold.view.HorizontalProgressBar;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.CPTCommentLayout;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import com.torbedor.net.HttpChannel;
import com.torbedor.report.report.ReportField;

import http.HttpEvent;
import http.HttpEventListener;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import textutil.StringUtil;

import readmenu.ReadMenuHelper;

import app.gold.timing.GoldTask;

import presenter.BookBrowserPresenter;

import guide.ConsentChecker;
import guide.GuideHelper;

import book.BookController;

import player.PlayerHelper;

import audio.AudioPlayer;

import readext.ReadExtension;

import ideasync.BookIdUtil;
import ideasync.IdeaManager;

import chapdownload.ChapterDownloader;

import reportcheck.ErrorChecker;

import report.ReportHelper;

import ideadialog.IdeaDialogHelper;

/**
 * Reader screen that receives layout-engine events and font-switch notices. Its static helpers let
 * other classes read and write fields and call private methods.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements JNIEventCallback, GlobalObserver.EpubFontSwitchObserver,
        FragmentCallback,
        JNITokenLoader {

    public String bookId;
    public String bookPath2;
    public boolean isDrmBook;
    public int pageIndex;

    public boolean isBookReady;
    public int currentPageIndex = -1;
    public int displayWidth = -1;
    public boolean ideaGuideEnabled;
    public BookHighLight bookHighLight;
    public String bookAuthor;
    public int mDrmStatus;

    public ReadMenuHelper mMenuHelper = new ReadMenuHelper();

    public boolean isDragging = false;
    public PageTurner actionHandler;
    public GoldTask mTouchHandler;
    public static int DEFAULT_CHAPTER_INDEX = -1;
    public static int BOTTOM_HIDDEN;
    public static int DEFAULT_PAGE_TYPE = 1;

    public SystemBarTintManager mSystemBarTint;

    public boolean mIsSingleChapter;
    public PlayerHelper bookPushController;

    public CPTCommentLayout commentLayout;
    public boolean isFirstLoad = true;
    public String mPendingTitle;
    public GuideHelper guideHelper;
    public NightShadowBookBrowserFrameLayout frameLayout;
    public GalleryManager galleryManager;
    public BookController bookManager;
    public boolean isDownloading;
    public int lastPageIndex = -1;
    public Runnable adRetryTaskAlt;
    public IAdView adView;
    public FrameLayout contentContainer;
    public boolean firstPageAd;
    public boolean hasPendingShow;
    public Runnable hideAdRunnable;
    public long lastActionTime;
    public JNIDividePageCallback dividePageCallback;
    public GoldTasknd mGoldTask;
    public long lastRefreshTime;
    public LayoutCore layoutCore;
    public AudioPlayer ttsController2;
    public String mBookSource;
    public ReadExtension readExtension;
    public BaseAnimProgressLayout progressLayout;
    public HorizontalProgressBar mProgressBar;
    public LottieAnimationView loadingAnimation;
    public BookBrowserAudioLayout audioLayout;

    public Dialog mDialog;

    /**
     * Cancelling the chapter-loading dialog cancels the download by its tag, stops auto-scroll and
     * reports the chapter as failed to the engine. The tag must be the String returned by
     * startDownload.
     */
    public class ChapterDownloadCancelListener implements APP.OnCancelListener {

        @Override
        public void onCancel(Object tag) {
            ChapterDownloader.getInstance().cancel((String) tag);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);

        }
    }

    public static boolean isLoadingChapter(BookBrowserFragment fragment) {
        return fragment.needImportBackup();
    }

    public static void refreshCurrentPage(BookBrowserFragment fragment) {
        fragment.refreshPage();
    }

    public static boolean isMenuVisible(BookBrowserFragment fragment) {
        return fragment.isBookType24();
    }

    public static boolean setLoadingFlag(BookBrowserFragment fragment, boolean value) {
        fragment.ideaGuideEnabled = value;
        return value;
    }

    public static FragmentPresenter getReadPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void setDialogVisible(BookBrowserFragment fragment, boolean value) {
        fragment.exitHighlightMode(value);
    }

    public static boolean setFooterShown(BookBrowserFragment fragment, boolean value) {
        return fragment.canShowAd(value);
    }

    private void copyHighlightToClipboard() {

        // A saved highlight supplies its stored summary. Otherwise the text comes from the
        // engine's current selection.
        String q = bookHighLight != null ? bookHighLight.summary : layoutCore
                .getHighlightContent(-1, 0);
        // When mLanguage is set, the text is passed through convertStrFanJian with mode 1 before
        // copying.
        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
            q = core.convertStrFanJian(q, 1);
        }
        // Clipboard failures are only logged. The highlight below is cleared either way.
        try {
            ClipboardManager c = (ClipboardManager) getActivity().getApplicationContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            c.setText(q);
            APP.showToast(getResources().getString(R.string.content_copy));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        clearHighlight();
    }

    /**
     * Unsupported font names are passed to fixZYFontName before they are logged and checked. A
     * divide-page callback, when present, takes the place of the refresh message.
     */
    private final void refreshInfobarAndFonts() {
        layoutCore.onRefreshInfobar();
        if (bookManager.needCheckFonts()) {
            String[] unSportFonts = layoutCore.getUnSupportFonts();
            TypefaceManager.getInstance().fixZYFontName(unSportFonts);
            if (unSportFonts != null) {
                for (int i = 0; i < unSportFonts.length; i++) {
                    LOG.E("LOG", "unsp font:" + unSportFonts[i]);
                }
            }
            checkLostFonts(unSportFonts);
        }
        if (dividePageCallback != null) {
            dividePageCallback.onEnd();
        } else {
            postRefreshMessage();
        }
    }

    private boolean shouldUseBookEffect() {
        // Every condition must hold: a book id, portrait orientation, an effect mode other than 3,
        // no TTS playing, and firstPageAd set.
        return hasBookId() && !isLandscape() && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3 && (ttsController2 == null || !ttsController2.isPlaying()) && firstPageAd;
    }

    public static boolean isSelectionPending(BookBrowserFragment fragment) {
        return fragment.isVoiceReady();
    }

    public static GoldTask setSpeechController(BookBrowserFragment fragment, GoldTask controller) {
        fragment.mTouchHandler = controller;
        return controller;
    }

    public static WindowControl getReadControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static void updateAdView(BookBrowserFragment fragment, boolean isVisible, View adView) {
        fragment.showIdeaGuide(isVisible, adView);
    }

    public static CPTCommentLayout setCommentLayout(BookBrowserFragment fragment, CPTCommentLayout layout) {
        fragment.commentLayout = layout;
        return layout;
    }

    /**
     * Both this and setPageIndex read and write displayWidth.
     */
    public static int getPageIndex(BookBrowserFragment fragment) {
        return fragment.displayWidth;
    }

    public static boolean isNightEnabled(BookBrowserFragment fragment) {
        return fragment.isScrollMode();
    }

    private void removeHighlight() {
        if (bookHighLight != null) {
            bookManager.deleteHighlight(bookHighLight);

            if (bookHighLight != null) {
                // This local bookId shadows the field and is taken from the book item. Ideas are
                // deleted on the server side only when it is non-empty; the 2 is passed through as
                // the idea type.
                String bookId = BookIdUtil.getBookId(bookManager.getBookItem());
                if (!StringUtil.isEmpty(bookId)) {
                    String idea_zygs_gd = bookHighLight.getUnique();
                    ArrayList<String> list = new ArrayList<>();
                    list.add(idea_zygs_gd);
                    IdeaManager.getInstance().deleteIdeas(
                            2,
                            bookId, list);
                }
                // Clearing the field means the next call deletes the engine's selected highlight
                // instead.
                bookHighLight = null;
            }
        } else {
            // With no saved highlight, the current selection in the engine is removed.
            bookManager.deleteSelectedHighlight();
        }

        clearHighlight();
    }

    private final void notifyDividePageStart() {
        if (dividePageCallback != null) {
            dividePageCallback.onStart();
        }
    }

    private void applyThemeChange(String s) {
        LOG.D("lyy_theme", s);
        if (progressLayout != null) {
            progressLayout.onThemeChanged(s);
        }
        if (mProgressBar != null) {
            mProgressBar.onThemeChanged(s);
        }
        if (loadingAnimation != null) {
            loadingAnimation.setAnimation(PluginRely.getEnableNight() ? R.raw.speed_coin_night : R.raw.speed_coin);
        }
    }

    public static boolean isFinishedFlag(BookBrowserFragment fragment) {
        return fragment.isBookReady;
    }

    public static String getBookId3(BookBrowserFragment fragment) {
        return fragment.bookId;
    }

    public static WindowControl getWindowControlForMenu(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getWindowControl2(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static void onRewardGranted(BookBrowserFragment fragment, String book, int chapter) {
        fragment.buyChapter(book, chapter);
    }

    public static int setPageIndex(BookBrowserFragment fragment, int value) {
        fragment.displayWidth = value;
        return value;
    }

    public static boolean checkAndUpdate(BookBrowserFragment fragment, String bookId, String chapterId, boolean flag) {
        return fragment.showFreeBookVideo(bookId, chapterId, flag);
    }

    private View getAudioLayout() {
        // The layout is created lazily and can still be null afterwards, in which case null is
        // returned.
        if (audioLayout == null) {
            initAudioLayout();
        }

        if (audioLayout != null) {
            // The layout is detached from its previous parent so the caller can add it elsewhere.
            // Android throws if a view that already has a parent is added again.
            ViewParent parent = audioLayout.getParent();
            if (parent != null) {
                ViewGroup vp = (ViewGroup) parent;
                vp.removeView(audioLayout);
            }
        }
        return audioLayout;

    }

    private void showIdeaEditDialog() {
        String buff = null;
        String end = null;
        String content = null;
        int chpId = 0;
        String chpName = null;
        double paraId = 0;
        int paraOff = 0;
        if (bookHighLight != null) {
            buff = bookHighLight.positionS;
            end = bookHighLight.positionE;
            content = bookHighLight.summary;

            chpId = bookHighLight.getChapterId();
            chpName = bookHighLight.getChapterName();
            paraId = bookHighLight.getParagraphId();
            paraOff = bookHighLight
                    .getParagraphOffset();
        } else {
            buff = layoutCore.getHighlightPosition(true);
            end = layoutCore.getHighlightPosition(false);
            content = layoutCore.getHighlightContent(-1, 0);

            // The engine's chapter index is zero-based, so 1 is added. The fallback title uses the
            // same 1-based number, so index 0 is shown as chapter 1.
            chpId = layoutCore.getHighlightParagraphChapterIndex() + 1;
            chpName = TextUtils.isEmpty(layoutCore.getChapterNameCur()) ?
                    String.format(APP.getString(R.string.idea_from_chapter), layoutCore.getChapIndexCur() + 1) :
                    layoutCore.getChapterNameCur();
            paraId = layoutCore.getHighlightParagraphID();
            paraOff = layoutCore.getHighlightParagraphSrcOff();
        }
        if (ConfigMgr.getInstance().getReadConfig().mLanguage &&
                !TextUtils.isEmpty(content)) {
            content = core.convertStrFanJian(content, 1);
        }
        // Every selection value is read from the engine above, before highlight mode is exited
        // here.
        exitHighlightMode(true);

        Bundle bundle = ReadDialogFactory.createIdeaBundle(
                content,
                APP.getString(R.string.idea_dialog_edit_hint), "",
                ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself,
                bookManager != null && bookManager.getBookItem() != null
                        && bookManager.getBookItem().mBookID > 0, false);
        saveBookInfo(bundle);
        IdeaDialogHelper.show(
                getActivity(),
                new XiangfaDialogTask(this, buff, end,
                        chpId, chpName, paraId, paraOff, bundle));
    }


    /**
     * Without a layout core this returns false.
     */
    private boolean isLastChapter() {
        if (layoutCore != null) {
            return !layoutCore.hasNextChap();
        }
        return false;
    }

    private void updateGoldProgress() {
        // Progress comes from mDrmStatus and is applied only while a gold task exists.
        if (mGoldTask != null) {
            if (progressLayout != null)
                progressLayout.setProgress(mDrmStatus);
        }
    }

    private void showRewardVideo() {
        AdProxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle request = new Bundle();
            request.putString("transact_command", "show_video");
            request.putString("reward_video_position", getVideoPayType());
            request.putString("param_video_tactic_pos", "VIDEOFEE");
            request.putString("param_video_bookid", bookId);
            request.putInt("param_fee_unit", ((BookBrowserPresenter) mPresenter).feeUnit);
            // The chapter is captured before the asynchronous request, so the reward applies to
            // the chapter that was current when the video was requested.
            int chapId = getCurrentChapterId();
            adProxy.transact(request, new Callback() {
                @Override
                public void onReply(Bundle response, Object... params) {
                    // A null response counts as no reward.
                    boolean result = response != null ? response.getBoolean("reward_video_result") : false;
                    String bookName = response != null ? response.getString("param_video_setting_id") : "";
                    if (response != null) {
                        response.getBoolean("param_reward_again");
                    }
                    // The reward is granted only if the fragment is still attached and bookManager
                    // is set when the reply arrives.
                    if (!isFinishing() && getActivity() != null && bookManager != null) {
                        if (response != null) {
                            if (result) {
                                onRewardGranted(BookBrowserFragment.this, bookName, chapId);
                            }
                        }
                    }
                }
            });

        }
    }

    public static boolean setFinishedFlag(BookBrowserFragment fragment, boolean value) {
        fragment.isBookReady = value;
        return value;
    }

    public static void refreshSpeech(BookBrowserFragment fragment) {
        fragment.showBrightnessWindow();
    }

    public static WindowControl getMenuControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static PageTurner getPageTurner(BookBrowserFragment fragment) {
        return fragment.actionHandler;
    }

    public static void refreshGold(BookBrowserFragment fragment) {
        fragment.clearPendingState();
    }

    /**
     * This reads currentPageIndex, the same field that setChapterIndex writes.
     */
    public static int getChapterIndex2(BookBrowserFragment fragment) {
        return fragment.currentPageIndex;
    }

    public static void setSpeakIndex(BookBrowserFragment fragment, int index) {
        fragment.showPageInfo(index);
    }

    private void sendFeedback(final int type, String message) {
        String book = bookManager.getBookItem().mName;
        long chapID = 0;

        StringBuffer buffer = new StringBuffer();

        buffer.append("time=" + System.currentTimeMillis());
        buffer.append("&user=" + Account.getInstance().getUserName());
        buffer.append("&book=" + book);
        buffer.append("&bookid=" + bookManager.getBookItem().mBookID);
        buffer.append("&chap=" + chapID);
        buffer.append("&type=" + type);
        buffer.append("&message=" + message);

        HttpChannel findErrHttpChannel = new HttpChannel();
        findErrHttpChannel.setHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int tag, Object arg1) {
                // 5 carries the server response, 0 means the request failed
                switch (tag) {
                    case 5:
                        // Any response containing "ok", in any letter case, counts as success.
                        if (((String) arg1).toLowerCase().indexOf("ok") >= 0) {
                            APP.showToast(R.string.feedback_ok);
                        } else {
                            APP.showToast(R.string.feedback_false);
                        }
                        break;
                    case 0:
                        APP.showToast(R.string.feedback_false);

                        break;
                }
            }
        });
        try {
            // UTF-8 is always supported by Java, so the catch only logs.
            findErrHttpChannel.post(URL.appendURLParam(URL.URL_FIND_ERROR),
                    buffer.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LOG.E("ireader2",
                    "findErrHttpChannel getBytes error");
        }

        clearHighlight();
    }

    /**
     * A book counts as invalid when its manager or item is missing, it is a special book,
     * mBookOverStatus is 1, or mBookID is 0.
     */
    private boolean isBookInvalid() {
        return bookManager == null
                || bookManager.getBookItem() == null
                || bookManager.isSpecialBook()
                || bookManager.getBookItem().mBookOverStatus == 1
                || bookManager.getBookItem().mBookID == 0;
    }

    private final void downloadChapterOnScroll(int chapIndex, int downloadChapIndex) {
        LOG.E("LOG", "CHapID:" + downloadChapIndex);
        // Type-24 books go through onSerializedChapTurn and never look for a local chapter file.
        if (isBookType24()) {
            onSerializedChapTurn(chapIndex, downloadChapIndex);
            return;
        }
        String path = PATH.getChapPathName(chapIndex,
                downloadChapIndex);
        if (FILE.isExist(path)) {
            ZLError error = new ZLError();
            boolean isSucess = layoutCore.appendChap(path, bookManager.getBookItem().mType, error);
            layoutCore.notifyDownLoadChapFinish(isSucess);
            // Failures with error code 205 are not reported. Reports are also sent only when
            // ErrorChecker accepts this book path.
            if (ErrorChecker.shouldReport(bookPath2) && !isSucess && error.code != 205) {

                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("book_id", getBookIdText());
                params.put("bookPath", bookPath2);
                // The report points at the ".error" copy of the chapter when one exists, and at
                // the chapter file otherwise.
                params.put("chapPath", FILE.isExist(path + ".error") ? path + ".error" : path);
                params.put("scene_reason_code", String.valueOf(error.code));
                params.put("error_msg", "on onJNIEventDownChapByScroll::" + error.toString());
                params.put("scene_reason", String.valueOf(4));
                ReportHelper.report(ReportField.OPEN_BOOK, params);
            }
        } else {
            // A net type of -1 fails the request at once. Auto-scroll stops and the engine is told
            // the chapter did not load, so it does not go on waiting.
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.chapter_accept_fail);
                layoutCore.onStopAutoScroll();
                layoutCore.notifyDownLoadChapFinish(false);
            } else {
                // pageIndex holds the requested chapter index and is passed to startDownload
                // below.
                pageIndex = downloadChapIndex;
                // Order matters: prepare the downloader, cancel any download already running for
                // this path, then start a fresh one. The returned tag goes to the progress dialog
                // so that its cancel listener can stop exactly this download.
                ChapterDownloader.getInstance().prepare(
                        chapIndex, 1);
                ChapterDownloader.getInstance().cancel(path);

                String tag = ChapterDownloader.getInstance().startDownload(
                        chapIndex, pageIndex, 0);
                showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new ChapterDownloadCancelListener(), tag);
            }
        }

    }

    private void refreshEyeProtect() {
        AbsWindow w = mControl.getMenuWindows();
        if (w != null && w instanceof WindowMenu_Bar) {
            ((WindowMenu_Bar) w).refreshEyeProtectImage();
        }
    }

    private void showGuide(String showType) {
        // The guide appears only when ConsentChecker allows "guideOld19". The helper is created
        // once and reused.
        if (!ConsentChecker.shouldShow("guideOld19",
                1001))
            return;
        if (guideHelper == null)
            guideHelper = new GuideHelper();

        guideHelper.show(getActivity(), frameLayout, "guideOld19");
    }

    public static void reportUpdateNoticeClick(String bookId, String bookname, boolean open) {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = bookname;
        data.page_key = bookId;
        data.cli_res_type = "update_notice";
        // The ext map records whether the update notice was opened or closed.
        SimpleArrayMap<String, String> kv = new ArrayMap<>();
        kv.put("type", open ? "open" : "close");
        data.ext = kv;
        Util.clickEvent(data);
    }

    public static IAdView getAdView(BookBrowserFragment fragment) {
        return fragment.adView;
    }

    public static void refreshTts(BookBrowserFragment fragment) {
        fragment.showReadProgress();
    }

    public static WindowControl getToolbarControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static WindowControl getBottomControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static FragmentPresenter getFragmentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static int setChapterIndex(BookBrowserFragment fragment, int index) {
        fragment.currentPageIndex = index;
        return index;
    }

    public static NightShadowBookBrowserFrameLayout getRootLayout(BookBrowserFragment fragment) {
        return fragment.frameLayout;
    }

    private void addHighlight() {
        // A note is added only when no saved highlight is selected. The color comes from stored
        // preferences, with a fixed default.
        if (bookHighLight == null) {
            int addColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
            long r = bookManager.addNote(
                    null,
                    addColor);
            // The feature task is recorded whether or not the note was added.
            TaskMgr.getInstance().addFeatureTask(16);
            // A negative result means the note was not added, and the "already exists" toast is
            // shown.
            if (r >= 0) {
                ArrayMap<String, String> pm = new ArrayMap<String, String>();
                pm.put("color", String.valueOf(addColor));
                pm.put("tg", "pan");
                BEvent.event("ps_color", pm);

            } else {
                APP.showToast(R.string.add_bookNote_isExist);
            }

            clearHighlight();

        }
    }

    private final void downloadChapterOnTts(int chapIndex, int downloadChapIndex) {
        LOG.E("LOG", "CHapID:" + downloadChapIndex);

        // Same flow as downloadChapterOnScroll, but with no network it stops speech instead of
        // notifying the engine.
        if (isBookType24()) {
            onSerializedChapTurn(chapIndex, downloadChapIndex);
        } else {
            String path = PATH.getChapPathName(chapIndex,
                    downloadChapIndex);

            if (FILE.isExist(path)) {
                ZLError error = new ZLError();
                boolean isSuccess = layoutCore.appendChap(path, bookManager.getBookItem().mType, error);
                layoutCore.notifyDownLoadChapFinish(isSuccess);
                if (ErrorChecker.shouldReport(bookPath2) && !isSuccess && error.code != 205) {

                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("book_id", getBookIdText());
                    params.put("bookPath", bookPath2);
                    params.put("chapPath", FILE.isExist(path + ".error") ? path + ".error" : path);
                    params.put("scene_reason_code", String.valueOf(error.code));
                    params.put("error_msg", "on onJNIEventDownChapByTTS::" + error.toString());
                    params.put("scene_reason", String.valueOf(4));
                    ReportHelper.report(ReportField.OPEN_BOOK, params);
                }
            } else {
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.chapter_accept_fail);
                    ttsController2.stop();
                } else {
                    pageIndex = downloadChapIndex;
                    ChapterDownloader.getInstance().prepare(chapIndex, 1);
                    ChapterDownloader.getInstance().cancel(path);

                    String tag = ChapterDownloader.getInstance().startDownload(chapIndex, pageIndex, 0);
                    showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new ChapterDownloadCancelListener(), tag);
                }
            }
        }
    }

    private void loadSerialNotify() {
        String isShowBar = SPHelperTemp.getInstance().getString(
                "serialNotify", "");
        if (StringUtil.isEmptyNull(isShowBar)) {
            isDownloading = false;
            return;
        }
        String[] subs = isShowBar.split(",");
        // Trailing empty strings are dropped by split, so a stored value made only of commas (such
        // as ",,") gives a zero-length array here.
        if (subs.length == 0) {
            isDownloading = false;
        } else {
            String userName = Account.getInstance().getUserName();
            // With no user name the method returns without touching isDownloading, so the value
            // from an earlier call stays in effect.
            if (StringUtil.isEmptyNull(userName)) {
                return;
            }

            // With an empty bookId the flag is also left as it was. It is set to false only after
            // a full scan finds no match.
            if (!StringUtil.isEmptyNull(bookId)) {
                // The key is the int hash of bookId followed by userName, written in decimal. For
                // example, bookId "a" and user "b" give "ab", and 'a' * 31 + 'b' = 97 * 31 + 98 =
                // 3105, so the entry must be "3105". Hashes can be negative, so the stored entries
                // can carry a minus sign.
                int key = (bookId + userName).hashCode();
                for (String key2 : subs) {
                    if (key2.equals(String.valueOf(key))) {
                        isDownloading = true;
                        return;
                    }
                }
                isDownloading = false;
            }
        }
    }


}
