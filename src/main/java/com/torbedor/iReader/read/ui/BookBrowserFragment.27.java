package com.torbedor.iReader.read.ui;

import detail.AutoScrollMenu;
import detail.FragmentCallback;
import detail.ReadKeyPanel;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import readnote.IdeaManager;
import readnote.ReadDialogFactory;

import ad.AdManager;
import book.BookController;
import book.EditableReadingBook;
import book.OnlineBook;
import browser.BookBrowserPresenter;
import catalog.CatalogWindow;
import app.talnoria.TalnoRia;
import app.epub.ChapDownloadData;
import epub.ChapDownloadManager;
import epub.TokenHelper;
import gift.GiftPanel;
import idea.HighLightManager;
import idea.PercentIdeaManager;
import tts.TtsController;
import video.VideoAdSwitch;
import webwindow.BookAdConfig;
import webwindow.CloseIconListener;
import webwindow.WebProgressListener;
import webwindow.WebWindowListener;
import webwindow.WebWindowManager;
import webwindow.WindowAnimationListener;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.CPTCommentLayout;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFont;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONObject;

/**
 * Reading-screen fragment. It reacts to broadcasts about comments and ideas, to results from the
 * fee page and other screens, to token requests from the native layout, and to configuration
 * changes.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentCallback {
    public static boolean needsRefresh;
    public BookController bookManager;
    public String adId;
    public String pageKey;
    public boolean isFirstLoad;
    public boolean isBookReady;
    public boolean isBookOpenTracked;
    public IAdView adView;
    public LayoutCore layoutCore;
    public boolean chapFinishNotified;
    public CommonWindow commonWindow;
    public ReadMenu_Bar readMenuBar;
    public WindowWebView webView;
    public TtsController ttsController2;
    public IdeaManager chapterLoader;
    public boolean isDataReady;
    public ReadDialogFactory bookCache;
    public BookView bookView;
    public ReadKeyPanel bookKeyHandler;
    public AutoScrollMenu autoScroller;
    public ViewHighLight highLightView;
    public long startTime;
    public CatalogWindow catalogWindow;
    public int chapterIndex;
    public Activity_BookBrowser_TXT activity;
    public CPTCommentLayout commentLayout;
    public BookHighLight bookHighLight;
    //自定义背景
    public WindowCustomBackgroundTheme backgroundTheme;
    public boolean autoPaging = false;
    public boolean canResumeTts = true;
    //是否正在等待支付结果
    public boolean isAwaitingFeeResult = false;
    public int currentChapter = -1;
    public int[] mPadding = {0, 0, 0, 0};
    public boolean isExiting2;
    public BookAdConfig bookAdConfig;
    public WindowAnimationListener animationListener;
    public WebWindowListener webWindowHandler;
    public WebProgressListener mDownloadHelper;

    @Override
    public void handlerReceive(Context context, Intent intent) {
        // Returning early on a null intent or an empty action keeps the string switch below from
        // ever running on a null value, which would throw NullPointerException.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        switch (intent.getAction()) {
            case "com.torbedor.iReader.dj.privilegeBroadCast": {
                // The privilege broadcast is ignored unless the presenter is attached and
                // canShowAd(false) is true.
                if (mPresenter != null && mPresenter.isViewAttached() && canShowAd(false)) {
                    applyReadConfig();
                    updateSystemBar();
                    hideNavigationBarIfNeeded();
                    reloadChapterPatch();
                }
                break;
            }
            case "dj.action.topic.book.comment.publish": {
                mPresenter.refreshComments(true);
                stopSpeech();
                break;
            }
            case "dj.action.topic.chap.comment.publish": {
                String bookId = intent.getStringExtra("param_comment_book_id");
                int chapId = intent.getIntExtra("param_comment_chap_id", -1);
                String json = intent.getStringExtra("param_json");
                // Broadcasts for any other book are dropped. TextUtils.equals treats two nulls as
                // equal, so a missing id matches only when getBookIdText() is also null.
                if (TextUtils.equals(bookId, getBookIdText())) {
                    ((EditableReadingBook) bookManager).addTalnoRia(chapId, TalnoRia.parse(json));
                    // Only the comment layout already showing the same chapter is refreshed. A
                    // missing chapter extra reads as -1.
                    if (commentLayout != null && commentLayout.getChapId() == chapId) {
                        ((EditableReadingBook) bookManager).refreshTalnoRia(chapId, commentLayout);
                    }
                }
                break;
            }
            case "dj.action.topic.chap.comment.del": {
                String bookId = intent.getStringExtra("param_comment_book_id");
                int chapId = intent.getIntExtra("param_comment_chap_id", -1);
                String topicId = intent.getStringExtra("param_comment_topic_id");
                if (TextUtils.equals(bookId, getBookIdText())) {
                    ((EditableReadingBook) bookManager).removeTalnoRia(chapId, topicId);
                    if (commentLayout != null && commentLayout.getChapId() == chapId) {
                        ((EditableReadingBook) bookManager).refreshTalnoRia(chapId, commentLayout);
                    }
                }
                break;
            }
            case "dj.action.topic.paragraph.idea.publish": {
                String bookId = intent.getStringExtra("param_comment_book_id");
                if (TextUtils.equals(bookId, getBookIdText())) {
                    int chapId = intent.getIntExtra("param_comment_chap_id", -1);
                    int paragraphId = intent.getIntExtra("param_paragraph_id", -1);
                    String content = intent.getStringExtra("param_comment_content");
                    String unique = intent.getStringExtra("param_comment_idea_unique");
                    String ideaPosStart = intent.getStringExtra("ideaPosStart");
                    String ideaPosEnd = intent.getStringExtra("ideaPosEnd");
                    String chapName = intent.getStringExtra("chapterName");
                    String summary = intent.getStringExtra("summary");
                    int offset = intent.getIntExtra("paragraphOffset", 0);
                    // When the sender omits them, the paragraph offset defaults to 0 and the note
                    // type to 2.
                    int noteType = intent.getIntExtra("noteType", 2);

                    BookHighLight idea = new BookHighLight();
                    // Set before insertHighLight, so the stored row is written with needUpload
                    // false.
                    idea.needUpload = false;
                    idea.bookId = this.bookManager.getCurrentBook().mID;
                    idea.positionS = ideaPosStart;
                    idea.positionE = ideaPosEnd;
                    idea.summary = summary;
                    idea.remark = content;
                    idea.color = MineRely.getHighLightColor();
                    idea.unique = unique;
                    // The database id doubles as the bean's notesId. An id of -1 is treated as a
                    // failed insert below.
                    idea.id = DBAdapter.getInstance().insertHighLight(idea);

                    ParagraphIdeaBean bean = new ParagraphIdeaBean();
                    idea.mIdea = bean;
                    bean.chapterId = chapId;
                    bean.paragraphId = paragraphId;
                    bean.paragraphOffset = offset;
                    bean.notesId = idea.id;
                    bean.chapterName = chapName;
                    bean.noteType = noteType;

                    // Private ideas are added to chapterLoader but never passed to saveIdea.
                    if (this.chapterLoader != null && idea.id != -1) {
                        this.chapterLoader.addIdea(idea);
                        if (!idea.isPrivate()) {
                            this.chapterLoader.saveIdea(idea, true);
                        }
                        scheduleHideAd();
                    }
                    // HighLightManager needs a positive id, so an id of 0 reaches chapterLoader
                    // but not HighLightManager.
                    if (idea.id > 0) {
                        HighLightManager.getInstance().addIdea(idea.mIdea);
                    }
                }
                break;
            }
            case "dj.action.topic.paragraph.idea.del": {
                String bookId = intent.getStringExtra("param_comment_book_id");
                String unique = intent.getStringExtra("param_comment_idea_unique");
                if (TextUtils.equals(bookId, getBookIdText())) {
                    // The lookup is by unique within the current book. When nothing is found, the
                    // selection check and scheduleHideAd below still run.
                    BookHighLight idea = DBAdapter.getInstance().queryHighLightByUnique(getBookId2(), unique);
                    if (idea != null) {
                        idea.needUpload = false;
                        bookManager.removeIdea(idea);
                        if (!idea.isPrivate()) {
                            chapterLoader.saveIdea(idea, false);
                        }
                    }
                    // If the deleted idea is the current selection, the highlight is cleared so
                    // the view stops showing it.
                    LocalIdeaBean selectedIdea = bookHighLight;
                    if (selectedIdea != null && TextUtils.equals(unique, selectedIdea.unique)) {
                        clearHighlight();
                    }
                    scheduleHideAd();
                }
                break;
            }
            case "dj.action.topic.PERCENT.idea.publish": {
                String bookId = intent.getStringExtra("param_comment_book_id");
                if (TextUtils.equals(bookId, getBookIdText())) {
                    int chapterId = intent.getIntExtra("param_comment_chap_id", -1);
                    // percent defaults to 0 when the extra is absent.
                    float percent = intent.getFloatExtra("param_percent", 0);
                    PercentIdeaBean idea = new PercentIdeaBean();
                    idea.needUpload = false;
                    idea.bookId = getBookId2();
                    idea.percent = percent;
                    idea.chapterId = chapterId;
                    idea.positionS = intent.getStringExtra("ideaPosStart");
                    idea.positionE = intent.getStringExtra("ideaPosEnd");
                    idea.style = PluginRely.getServerTimeOrPhoneTime();
                    idea.chapterName = intent.getStringExtra("chapterName");
                    idea.remark = intent.getStringExtra("param_comment_content");
                    idea.unique = intent.getStringExtra("param_comment_idea_unique");
                    idea.noteType = intent.getIntExtra("noteType", 2);
                    idea.summary = intent.getStringExtra("summary");
                    // saveIdea runs before the idea is added to chapterLoader and
                    // PercentIdeaManager. Private ideas skip saveIdea but are still added to both.
                    if (!idea.isPrivate()) {
                        chapterLoader.saveIdea(idea, true);
                    }
                    chapterLoader.addPercentIdea(idea);
                    PercentIdeaManager.getInstance().addIdea(idea);
                    // Redraws the info bar after the percent-idea list has changed.
                    layoutCore.onRefreshInfobar();
                }
                break;
            }
            case "dj.action.topic.PERCENT.idea.del": {
                String bookId = intent.getStringExtra("param_comment_book_id");
                String unique = intent.getStringExtra("param_comment_idea_unique");

                if (TextUtils.equals(bookId, getBookIdText())) {
                    PercentIdeaBean idea = PercentIdeaManager.getInstance().findPercentIdea(unique);
                    idea.needUpload = false;
                    bookManager.removeIdea(idea);
                    if (!idea.isPrivate()) {
                        chapterLoader.saveIdea(idea, false);
                    }
                    layoutCore.onRefreshInfobar();
                }
                break;
            }

            default:
                break;
        }
    }

    public ArrayList<View> getTopViews() {
        ArrayList<View> views = new ArrayList<>();
        WindowBase menuBar = readMenuBar;
        // The top view is added only when the menu bar exists and has one, so the returned list
        // may be empty.
        if (menuBar != null && menuBar.getTopView() != null) {
            views.add(readMenuBar.getTopView());
        }

        return views;
    }


    /**
     * 打开付费页
     */
    public void openFeeActivity(int way) {
        startFeeActivity(way, false);
    }

    public void setMargins(int[] margin) {
        this.mPadding = margin;
    }

    public void hideNavigationBarIfNeeded() {
        // The navigation bar is closed only when none of these four windows is showing.
        if (!mControl.isShowing(900000001) && !mControl.isShowing(900000000) && !mControl.isShowing(800000000) && !mControl.isShowing(900000004)) {
            SystemBarUtil.closeNavigationBar(getActivity());
        }
    }


    public String getVideoPayType() {
        if (VideoAdSwitch.isFree()) {
            return "VIDEOFREE";
        } else {
            return "VIDEOFEE";
        }
    }

    public void startFeeActivity(int way, boolean isDownChap) {
        // A net type of -1 shows the network-error tip and opens nothing.
        if (Device.getNetType() == -1) {
            APP.showToast(com.vellelor.iReaderFree.R.string.tip_net_error);
            return;
        }
        Intent intent = new Intent(getActivity(), ActivityFee.class);
        intent.putExtra("start_from", 1);
        intent.putExtra("FullScreen", false);
        int bookId = layoutCore.getBookProperty().getBookId();
        String url;
        if (!isBookType24()) {
            // For books that are not type 24, the search starts at the chapter after the current
            // one. It advances past every chapter that is not reported missing or already has a
            // file on disk.
            int chapterIndex = core.getPositionChapIndex(layoutCore.getPosition()) + 1;
            String path = PATH.getChapDir();
            // If the chapter directory does not exist, the method shows a toast and stops without
            // opening the fee page.
            if (!new File(path).exists()) {
                APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.pack_accept_fail));
                return;
            }
            while (bookManager.getChapterCount() > chapterIndex) {
                String path1 = PATH.getChapPathName(bookId, chapterIndex);
                LOG.I("LOG", "bookID:" + bookId + " chapID:" + chapterIndex);
                if (layoutCore.isMissingChap(chapterIndex) && !new File(path1).exists()) {
                    break;
                }
                chapterIndex++;
            }
            // cid is sent one-based. Example: reading chapter index 4 gives a start of 5; if 5 and
            // 6 are present and 7 is missing with no file, cid is 8. If no chapter is missing, the
            // index stops at getChapterCount() and cid becomes count + 1.
            url = URL.URL_PACKORDER + "&bid=" + bookId + "&cid=" + (chapterIndex + 1) + "&pk=client_bkOrder&pca=ReadMenu" + "&vBuy=" + way;
        } else {
            int chapterIndex = bookManager.getCurrentChapterIndex() + 1;
            if (layoutCore.isHtmlFeePageCur()) {
                chapterIndex = bookManager.getCurrentChapterIndex() + 1;
            }
            // Advances while the chapter at index - 1 is paid, and stops at the chapter count.
            // Example: current index 2 gives a start of 3; if chapters 2 and 3 are paid and 4 is
            // not, the loop ends at 5 and cid is 5.
            while (bookManager.getChapterCount() > chapterIndex && !((OnlineBook) bookManager).isChapterPaid(chapterIndex - 1)) {
                chapterIndex++;
            }
            // Set only on the type-24 path.
            chapFinishNotified = true;
            String packKey = "client_bkOrder";
            // pk marks a chapter-download purchase apart from an ordinary order.
            if (isDownChap) {
                packKey = "client_downchapter";
            }
            url = URL.URL_PACKORDER + "&bid=" + bookId + "&cid=" + chapterIndex + "&pk=" + packKey + "&pca=ReadMenu" + "&vBuy=" + way;
        }
        WebWindowManager.getInstance().register(bookAdConfig);

        intent.putExtra("feeUrl", url);
        // 4096 is the request code handled by the fee-page case in onActivityResult.
        startActivityForResult(intent, 4096);
        Util.overridePendingTransition(getActivity(), com.vellelor.iReaderFree.R.anim.slide_in_bottom_500, 0);
        Map<String, String> params;
        params = new ArrayMap<>();

        params.put("page_type", "reading");
        params.put("page_key", pageKey);
        params.put("cli_res_type", "buy");
        BEvent.clickEvent(params, true, null);
    }



    public void updateProgressOnUiThread(boolean isFree, final int textRes, final int errorResId) {
        IreaderApplication.getInstance().runOnUiThread(new VipBuyDialogTask(this, textRes, errorResId, isFree));
    }

    @Override
    public byte[] loadToken(int pos, int len) {
        // The token bytes are returned to the caller at once. The id written into faceId is
        // applied later on the UI thread, so it is not yet set when this method returns.
        final StringBuilder faceId = new StringBuilder();
        byte[] data = TokenHelper.loadToken(pos, len, faceId);
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment.setChapterId(BookBrowserFragment.this, faceId.toString());
            }
        });
        return data;
    }

    /**
     * 用来接收下载事件的回调
     */

    public ChapDownloadData.DownloadListener chapterListener;

    public ChapDownloadData.DownloadListener getDownloadProgressListener() {
        // Created on the first call and reused on every call after that.
        if (chapterListener == null) {
            chapterListener = new ChapDownloadData.DownloadListener() {
                @Override
                public void onEventProgress(final ChapDownloadData.DownloadEvent downloadEvent, final boolean isSuccess) {
                    // showDownloadResult runs on the thread that delivers the callback. Only the
                    // menu-bar update is posted to the UI thread.
                    BookBrowserFragment.this.showDownloadResult(isSuccess);
                    BookBrowserFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getReadMenuBar(BookBrowserFragment.this) != null)
                                getReadMenuBar(BookBrowserFragment.this).invalidateChapDownloadProgress(downloadEvent, isSuccess);
                        }
                    });
                }
            };
        }
        return chapterListener;
    }

    //下载视频章节
    public void downloadVideoChapter() {
        if (needsDownChap()) {
            showBookDialog(getVideoPayType(), "VIDEODOWNLOAD", false);
        } else {
            APP.showToast(com.vellelor.iReaderFree.R.string.chap_download_buy_fail);
        }
    }

    //展示Web窗口
    public void showWebWindow(String url) {
        // Each call creates a new CommonWindow and replaces webView. The window is added hidden
        // (GONE) and attached under id 4, the same id the close callback reports.
        commonWindow = new CommonWindow(getActivity());
        commonWindow.setSize(3);
        commonWindow.setAnimationListener(animationListener);
        commonWindow.setIClickCloseIconListener(new CloseIconListener() {
            @Override
            public void onCloseClick() {
                WebWindowManager.getInstance().callback(4, BookBrowserFragment.getCommonWindow(BookBrowserFragment.this));
            }
        });
        webView = commonWindow.getWebView();
        webView.setmIWbViewProgListener(mDownloadHelper);
        WindowWebView view = webView;
        view.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(view, url);
        WebWindowManager.getInstance().addListener(webWindowHandler);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        commonWindow.setVisibility(View.GONE);
        getActivity().addContentView(commonWindow, params);
        WebWindowManager.getInstance().attach(4, commonWindow);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Reapplies the read config and touch handling and forces a re-render. The font
            // window's theme selection is synced only when that window is currently returned by
            // mControl.
            case 9: {
                applyReadConfig();
                setupTouchListener();
                needsRefresh = true;
                bookView.requestRender();
                if (backgroundTheme != null) {
                    backgroundTheme.resetCurrentTheme();
                    WindowReadFont windowFont = (WindowReadFont) mControl.getWindow(900000001);
                    if (windowFont != null) {
                        windowFont.changeThemeSelected(backgroundTheme.getCustomSummary());
                    }
                }
                refreshAfterConfigChange();
            }
            break;
            // 付费页返回
            case 4096: {
                if (resultCode == 0) {
                    layoutCore.onStopAutoScroll();
                    // isFirstLoad is cleared right after, so message 627 goes out only once.
                    if (isFirstLoad && canResumeTts) {
                        getHandler().sendEmptyMessage(627);
                        isFirstLoad = false;
                    }
                    ttsController2.stopSpeakingBy(BID.TTSStopBy.fee, true);
                    if (mControl.isShowing(900000004))
                        mControl.dissmiss(900000004);
                    // Cancelling while awaiting a fee result ends the reader, unless the book is
                    // type 24 and its open was tracked. The early return skips resetting
                    // canResumeTts, the 8449 check and updateSystemBar.
                    if (isAwaitingFeeResult) {
                        isAwaitingFeeResult = false;
                        currentChapter = -1;
                        if (!isBookType24() || !isBookOpenTracked) {
                            finish();
                        }
                        return;
                    }
                    if (!isBookOpenTracked) {
                        finish();
                    }
                } else if (resultCode == -1) {
                    if (data != null && data.getBooleanExtra("downloadWholeBook", false)) {
                        requestChapPackFee();
                    }
                    if (isAwaitingFeeResult && !isBookType24())
                        PluginRely.mRefreshBookDetail = true;

                    // Reads isAwaitingFeeResult and currentChapter before they are reset below, so
                    // this call must stay ahead of the reset.
                    checkChapterFeeOrder(isAwaitingFeeResult, currentChapter);
                    if (data != null && data.getBooleanExtra("from_login", false)) {
                        openFeeActivity(0);
                    }
                    if (catalogWindow != null) {
                        // Download state is saved only while a catalog window exists.
                        ChapDownloadManager.getInstance().saveState(getBookIdText(), getChapterDownloadListener());
                    }
                }
                // Both result branches reset these, so a later fee result never sees a stale
                // chapter.
                isAwaitingFeeResult = false;
                currentChapter = -1;
                canResumeTts = true;
            }
            break;
            case 8451: {
                layoutCore.onStopAutoScroll();
                // This code is handled only while a fee result is awaited. Both outcomes return
                // early, which skips the 8449 check and updateSystemBar.
                if (isAwaitingFeeResult) {
                    if (-1 == resultCode) {
                        getHandler().sendEmptyMessage(413);
                    } else {
                        isAwaitingFeeResult = false;
                        currentChapter = -1;
                        if (!isBookType24() || !isBookOpenTracked) {
                            finish();
                        }
                    }
                    return;
                }
            }
            break;
            case 8455:
                // The page-ad count is reset before the reload so the reloaded page starts
                // counting from zero.
                resetPageAdCount();
                reloadPage();
                break;
            case 8457:
                // opt* reads give 0 or an empty string for missing keys. Malformed JSON skips
                // handleMenuEvent without any message.
                if (-1 == resultCode && data != null && data.getStringExtra("gift") != null) {
                    try {
                        String giftJson = data.getStringExtra("gift");
                        JSONObject object = new JSONObject(giftJson);
                        GiftPanel.GiftInfo gift = new GiftPanel.GiftInfo();
                        gift.giftId = object.optInt("gift_id");
                        gift.image = object.optString("image");
                        gift.userName = object.optString("user_name");
                        gift.userNick = object.optString("user_nick");
                        gift.commentStyle = object.optInt("comment_style");
                        gift.defaultComment = object.optString("default_comment");
                        gift.giftName = object.optString("gift_name");
                        gift.arc = object.optInt("arc");
                        handleMenuEvent(gift);
                    } catch (Exception e) {
                    }
                }
                break;
            case 8465:
                isExiting2 = false;
                finish();
                break;
            case 8467: {
                String type = "VIDEOFREE";
                String from = "";
                if (requestCode == 8466) {
                    from = "VIDEODOWNLOAD";
                } else if (requestCode == 8467) {
                    from = "VIDEOTTS";
                } else {
                    type = "";
                }
                if (resultCode == 0) {
                    showFreeBookVideo(type, from, false);
                }
            }
            break;
            case 8470:
                // The free-video dialog is shown only when requested and canShowAd(false) is
                // false.
                if (data != null && data.getBooleanExtra("is_show_ad_video_dialog", false) && !canShowAd(false)) {
                    showFreeBookVideo("VIDEOFREE", "", false);
                }
                break;
            case 28672:
                if (resultCode == -1) {
                    // The dialog is closed only if it is showing and flagged needsClose.
                    if (bookCache != null && bookCache.isShowing() && bookCache.needsClose) {
                        bookCache.closeDialog();
                    }
                }
                break;
            case 36866:
                if (-1 == resultCode) {
                    requestUpdateNotify();
                }
                break;
            case 17:
            case 18: {
                applyReadConfig();
                if (bookManager != null && bookManager.isLanguageSwitchable()) {
                    // Language is pushed as 1 or 0 only for switchable books, before
                    // applyConfigChange so the change includes it.
                    layoutCore.setConfigLanguage(ConfigMgr.getInstance().getReadConfig().mLanguage ? 1 : 0);
                }
                layoutCore.applyConfigChange();
                hideNavigationBarIfNeeded();
                setupTouchListener();
                needsRefresh = true;
                bookView.requestRender();
                bookView.requestLayout();
                refreshAfterConfigChange();
            }
            break;
            default:
                break;
        }
        // Checked after the switch for any request code. Example: book 123 in chapter 5 gives the
        // posid "123_pos_5".
        if (resultCode == 8449) {
            ArrayMap<String, String> map = DeviceInfor.getBaseParams(getActivity());
            map.put("p1", Account.getInstance().getP1Param());
            map.put("user", Account.getInstance().getUserName());
            map.put("type", String.valueOf(1));
            map.put("adid", adId);
            map.put("posid", bookManager.getCurrentBook().mBookID + "_pos_" + bookManager.getCurrentChapterIndex());
            AdManager.getInstance().showAd(getActivity(), 4, map);
        }
        // Runs for every result except the branches that return early.
        updateSystemBar();
    }

    @Override
    public boolean onBackPress() {
        // Back press is always consumed. When a recorded book should be opened, its id is stored
        // and postAdHide runs instead of finish.
        if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
            Integer openBookId = ChapterRecBookManager.getInstance().getRecordBookId();
            ChapterRecBookManager.getInstance().setOpenBookId(openBookId);
            postAdHide(openBookId);
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Outside multi-window mode, TTS is stopped. Inside it, at most one popup is dismissed,
        // and the key panel is checked first.
        if (!activity.isInMultiWindow()) {
            stopTtsIfPlaying();
        } else {
            if (bookKeyHandler != null && bookKeyHandler.isShowing())
                bookKeyHandler.dismiss();
            else if (autoScroller != null && autoScroller.isShowing())
                autoScroller.dismiss();
        }
        setupTouchListener();
        // The delayed steps run in this order: message 910038 at 100 ms, the navigation bar at 300
        // ms, then the ad and page refresh at 500 ms.
        getHandler().sendEmptyMessageDelayed(910038, 100);

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment.refreshAd(BookBrowserFragment.this);
                BookBrowserFragment.refreshPageState(BookBrowserFragment.this);
            }
        }, 500);

        if (bookKeyHandler != null)
            bookKeyHandler.setVisibilityMode(0);

        if (highLightView != null)
            clearHighlight();

        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment.this.hideNavigationBarIfNeeded();
            }
        }, 300);

        if (APP.isInMultiWindowMode) {
            if (catalogWindow != null) {
                catalogWindow.onConfigChanged(newConfig);
            }
        }
        // The superclass is called only after the work above has been scheduled.
        super.onConfigurationChanged(newConfig);
    }

}
