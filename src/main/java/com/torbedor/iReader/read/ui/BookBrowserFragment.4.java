package com.torbedor.iReader.read.ui;


import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.vellelor.iReaderFree.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Share.MessageReqNote;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.Platform.Share.UIShareCard;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.view.IdeaGuideView;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.ui.bean.RecommendBookBean;
import com.torbedor.iReader.task.gold.view.HorizontalProgressBar;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import com.torbedor.report.report.ReportField;

import book.BookController;

import bookmark.BookmarkManager;

import browser.BrowserLauncher;

import detail.FragmentCallback;

import dict.DictQueryHelper;

import download.ChapterDownloader;

import filter.ReportFilter;

import guide.GuideHelper;

import util.LayoutDimens;
import util.StringUtil;
import org.json.JSONObject;

import report.Reporter;

import session.ReadingSession;

import presenter.BookBrowserPresenter;

/**
 * Reader fragment that receives callbacks from the native layout core, loads tokens for it, and
 * observes EPUB font switches. Most state is public so the static accessors below and inner
 * listeners can reach it.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements JNIEventCallback, JNITokenLoader,
        GlobalObserver.EpubFontSwitchObserver, FragmentCallback {

    public static boolean sBrowserFlag;
    public static boolean sReaderFlag;
    public BookController bookManager;
    public String bookPath2;
    public String bookAuthor;
    public String bookId;
    public boolean isBookReady;
    public FrameLayout readEndAdContainer;
    public boolean isAdLoaded;
    public boolean isExiting;
    public FrameLayout chapterStartAdContainer;
    public boolean isIdeaGuideShown;
    public LayoutCore layoutCore;
    public IAdView mIAdView;
    public HighLighter highLighter;
    public String bookPath;
    public BookBrowserAudioLayout audioLayout;
    public View.OnKeyListener onKeyListener;
    public IdeaGuideView ideaGuideView;
    public IdeaGuideView ideaGuideBottom;
    public BookView bookView;
    public HorizontalProgressBar mProgressBar;
    public DictQueryHelper bookmarkManager;
    public long startTime;
    public Activity_BookBrowser_TXT activity;
    public boolean insertAdPending;
    public boolean isChapLoading;
    public int pendingChapterId;
    public BookmarkManager bottomBarWindow;
    public BookHighLight bookHighLight;
    public long lastReadTime;
    public RecommendBookBean mRecommendBook;
    public boolean isOverlayShown = false;
    public boolean isFirstLoad = true;
    public boolean hasLoaded = false;
    public final int mDefaultPadding;
    public ReadingSession readingSession;
    public boolean firstPageAd;
    public Rect mVisibleRect;
    public boolean mNeedRelayout;
    public boolean mRestoreFlag;
    public PendingTask pendingTask;
    public final int mDefaultMargin;
    public DelayedPageRunnable delayedPageRunnable;
    public Runnable ideaGuideRunnable;
    public Runnable refreshRunnable;
    public Runnable hideRunnable;
    public Runnable autoScrollRunnable;

    /**
     * Cancel hook for the chapter-loading dialog. obj is the chapter path given to
     * showProgressDialog, so it must be a String or the cast throws.
     */
    public class ChapterDownloadCancelListener
            implements APP.CancelCallback {
        @Override
        public void onCancel(Object obj) {
            // After cancelling the download, auto-scroll is stopped and the core is told the
            // chapter load failed (false), so it does not keep waiting for the chapter.
            ChapterDownloader.getInstance().cancel((String) obj);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    /**
     * Shows the highlight menu.
     *
     * @param twoPoints
     * @param focusse
     * @param ishighlight true for a text selection, false for a tap on an existing highlight
     */
    private final void showHighlightMenu(final TwoPointF twoPoints, final boolean focusse, boolean ishighlight) {
        // When ishighlight is false the stored highlight is dropped. The menu then takes the
        // default colour path below and shows no rubber.
        if (!ishighlight) {
            bookHighLight = null;
        }
        int measuredWidth = bookView.getMeasuredWidth();
        int measuredHeight = bookView.getMeasuredHeight();
        final int sideSpace = Util.dipToPixel(getActivity().getApplicationContext(), 20);
        final int menuHeight = Util.dipToPixel(getActivity().getApplicationContext(), 56);
        final int arrowHeight = Util.dipToPixel(getActivity().getApplicationContext(), 5);
        final float arrowPadding = Util.dipToPixel(getActivity().getApplicationContext(), 20);
        // The arrow sits half a menu height below the first point. For example, y=300px with 56dp
        // at density 2 (112px) gives 356px.
        float arrowOffsetY = twoPoints.mPoint1.y + (menuHeight / 2);
        int screenWidth = Util.dipToPixel(getActivity().getApplicationContext(), 328);
        int commonWidth = measuredWidth;
        // The menu is 328dp wide unless that exceeds the view width. In that case it is the view
        // width minus 20dp per side: a 600px view at density 2 gives 600-80=520px instead of
        // 656px.
        if (screenWidth > measuredWidth) {
            screenWidth = commonWidth - sideSpace * 2;
        } else {
            screenWidth = Util.dipToPixel(getActivity().getApplicationContext(), 328);
        }
        // Menu padding is removed from both sides of the chosen width.
        int menuWidth = (screenWidth - (LayoutDimens.getMenuPadding()[0] * 2));

        ArrayMap<String, String> hashMap = new ArrayMap<>();
        // "tg" is 1 for a selection menu and 0 otherwise.
        hashMap.put("tg", ishighlight ? "1" : "0");
        BEvent.event("ps_menu", hashMap);

        int arrowOffsetX = (int) arrowPadding;
        int arrowY = (int) arrowOffsetY;
        final WindowReadHighlight highlight = new WindowReadHighlight(getActivity().getApplicationContext(),
                twoPoints, arrowOffsetX, arrowY,
                menuWidth, menuHeight, 0);

        highlight.noPaddingTop = true;
        highlight.setDictGuide(SPHelperTemp.getInstance().getBoolean("guideDict", false));
        int color;
        // An existing highlight keeps its own colour and offers the rubber. A new selection uses
        // the saved "HighlightColor", defaulting to -36352, the same value option 1 applies.
        if (bookHighLight != null) {
            highlight.setShowRubber(true);
            color = bookHighLight.color;
        } else {
            if (!layoutCore.isHighlightOverlap(0)) {
                layoutCore.isHighlightOverlap(1);
            }
            color = SPHelper.getInstance().getInt("HighlightColor", -36352);
        }
        highlight.setPaintColor(color);
        if (focusse) {
            highlight.enableFocus();
        } else {
            highlight.disableFocus();
        }
        // Only the close of this menu's own window id is handled. Focused menus also clear the
        // selection picture and leave highlight mode in the core before the book state is
        // refreshed.
        highlight.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int id) {
                if (id == highlight.getId()) {
                    if (focusse) {
                        getHighLighter(BookBrowserFragment.this).clearPicture();
                        layoutCore.exitHighlight();
                    }
                    updateBookState(BookBrowserFragment.this);
                    // A fee presenter is dismissed together with the menu only when its request
                    // code is 9527.
                    if (getFeePresenter(BookBrowserFragment.this) != null
                            && getFeePresenter(BookBrowserFragment.this).getRequestCode() == 9527) {
                        getFeePresenter(BookBrowserFragment.this).dismiss();
                    }
                }
            }

            @Override
            public void onOpened(int id) {

            }
        });
        // The colour in effect when the menu opened is captured for the underline option (11).
        final int highlightColor = color;
        highlight.setListener(new WindowReadHighlight.OnHighlightClickListener() {
            @Override
            public void onClick(int type) {
                // Types 1 to 4 apply fixed colours; 5 deletes, 6 notes, 7 copies, 8 reports an
                // error, 9 shares, 10 looks up the dictionary and 11 underlines. Unknown types do
                // nothing.
                switch (type) {
                    case 0:
                        refreshReadState(BookBrowserFragment.this);
                        break;
                    case 1:
                        updateProgressState(BookBrowserFragment.this, -36352);
                        break;
                    case 2:
                        updateProgressState(BookBrowserFragment.this, -11093194);
                        break;
                    case 3:
                        updateProgressState(BookBrowserFragment.this, -12408335);
                        break;
                    case 4:
                        updateProgressState(BookBrowserFragment.this, -6004769);
                        break;
                    case 5: {
                        // delete the highlight
                        BEvent.event("ps_delete");
                        invokeBookOpenStep(BookBrowserFragment.this);
                        ArrayMap<String, String> hashMaps = new ArrayMap<>();
                        hashMaps.put("bid", getBookIdText());
                        hashMaps.put("cid", String.valueOf(getCurrentChapterId()));
                        BEvent.event("read_cachuhuaxian", hashMaps);
                        break;
                    }
                    case 6: {
                        refreshBookPage(BookBrowserFragment.this);
                        ArrayMap<String, String> hashMap = new ArrayMap<>();
                        hashMap.put("way", "0");
                        BEvent.event("ps_note", hashMap);
                        break;
                    }
                    case 7:
                        BEvent.event("ps_copy");
                        refreshFeeInfo(BookBrowserFragment.this);
                        break;
                    case 8:
                        BEvent.event("ps_error_correct");
                        resetReadState(BookBrowserFragment.this);
                        break;
                    case 9: {
                        // With a current highlight, its summary, note type and remark are shared.
                        // Otherwise the selected text is shared with an empty remark and style -1.
                        // The later calls assume getCurrentHighlight still returns non-null.
                        BookHighLight currentBookHiLight = getCurrentHighlight(BookBrowserFragment.this);
                        String content;
                        String remark;
                        int style = -1;
                        if (currentBookHiLight != null) {
                            content = getCurrentHighlight(BookBrowserFragment.this).summary;
                            style = getCurrentHighlight(BookBrowserFragment.this).mIdea.noteType;
                            remark = getCurrentHighlight(BookBrowserFragment.this).remark;
                        } else {
                            content = layoutCore.getHighlightContent(-1, 0);
                            remark = "";
                        }
                        // When the reading config's mLanguage flag is set, the text goes through
                        // convertStrFanJian before sharing.
                        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                            content = core.convertStrFanJian(content, 1);
                        }
                        logClickEvent(BookBrowserFragment.this, content, remark, style);
                        break;
                    }
                    case 10: {
                        // dictionary
                        int installStatus = WindowReadHighlight.mInstallDictStatus;
                        // Install status 2 or 3 opens the dictionary panel and 1 hides the menu.
                        // Any other status does neither, but timing and the plugin version are
                        // still recorded.
                        if (installStatus != 3 && installStatus != 2) {
                            if (installStatus == 1) {
                                hideMenuWindow(BookBrowserFragment.this);
                            }
                        } else {
                            openDictPanel();
                        }
                        tickTiming(BookBrowserFragment.this);
                        double version = PluginUtil.getPluginNewestVersion("plugin_dict2");
                        // The plugin version is stored as a float, narrowed from the double
                        // returned.
                        SPHelperTemp.getInstance().seFloat("plugin_dict2_version", (float) version);
                        BEvent.event("dict");
                        break;
                    }
                    case 11: {
                        // underline
                        drawUnderline(BookBrowserFragment.this, highlightColor, false);
                        ArrayMap<String, String> hashMap1 = new ArrayMap<>();
                        hashMap1.put("bid", getBookIdText());
                        hashMap1.put("cid", String.valueOf(getCurrentChapterId()));
                        BEvent.event("read_huaxian", hashMap1);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        // The text is fixed once when the menu is built, so later dictionary clicks look up the
        // same words even if the selection changes. It may be null.
        final String content;
        final BookHighLight highLighter = bookHighLight;
        if (highLighter != null) {
            content = highLighter.summary;
        } else {
            content = layoutCore.getHighlightContent(-1, 0);
        }
        highlight.setDictListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Views without a tag are only tracked, with no lookup.
                if (v.getTag() == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // A null text is looked up as an empty string.
                String word = content != null ? content : "";
                String url = null;
                // The tag must parse as an int or this throws. Tag 5 prefers Youdao when the
                // settings panel has a Youdao dictionary and falls back to Baike; 4 is Iciba and 3
                // is Baike.
                int tag = Integer.parseInt(v.getTag().toString());
                if (tag == 5) {
                    if (null != getSettingPanel(BookBrowserFragment.this)
                            && null != getSettingPanel(BookBrowserFragment.this).getYoudaoDict()) {
                        BEvent.event("youdao_inquiry");
                        url = DictQueryHelper.generateYoudaoSearchUrl(word);
                    } else {
                        BEvent.event("baike_inquiry");
                        url = DictWrapper.generateBaikeSearchUrl(word);
                    }
                } else if (tag == 4) {
                    url = DictWrapper.generateIcibaSearchUrl(word);
                } else if (tag == 3) {
                    BEvent.event("baike_inquiry");
                    url = DictWrapper.generateBaikeSearchUrl(word);
                }
                BrowserLauncher.open(getActivity(), url);
                Util.overridePendingTransition(getActivity(), R.anim.options_panel_enter, 0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The window is shown first; the dictionary text and layout parameters are applied to the
        // shown window afterwards.
        mControl.show(900000003, highlight);

        // Dictionary text is set only when the plugin is installed or a dictionary is available.
        if (isDictPluginInstalled() || isDictAvailable()) {
            String lowerCaseContent = content;
            // A null content makes toLowerCase throw. The catch keeps the unconverted (null)
            // value.
            try {
                lowerCaseContent = lowerCaseContent.toLowerCase();
            } catch (Throwable th) {

            }
            highlight.setDictText(lowerCaseContent, bookmarkManager != null ? bookmarkManager.getYoudaoDict() : null);
        }
        // The measured view size, arrow height and side space let the window place itself and its
        // arrow inside the page.
        highlight.setParams(arrowOffsetX, arrowY, menuWidth, menuHeight, twoPoints, measuredWidth, measuredHeight, 0, arrowHeight, sideSpace);
        highlight.setSelfOnGlobalLayoutListener(new WindowReadHighlight.ShowGuideListener() {
            @Override
            public void onGlobalLayoutCompleted(final boolean isTop, final View targetView) {
                // When isDrmReady is false, updateAdView runs 500ms after layout with the menu's
                // position and target view.
                if (!isDrmReady(BookBrowserFragment.this)) {
                    BookBrowserFragment.this.getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateAdView(BookBrowserFragment.this, isTop, targetView);
                        }
                    }, 500L);
                }
            }
        });
    }

    public static boolean getOverlayShown(BookBrowserFragment fragment) {
        return fragment.isOverlayShown;
    }

    public static void callShowCatalogWindow(BookBrowserFragment fragment, boolean highlightMode) {
        fragment.showCatalogWindow(highlightMode);
    }

    public static Runnable getAutoScrollRunnable(BookBrowserFragment fragment) {
        return fragment.autoScrollRunnable;
    }

    public static IAdView getIAdView(BookBrowserFragment fragment) {
        return fragment.mIAdView;
    }

    public static BookBrowserAudioLayout getAudioLayout(BookBrowserFragment fragment) {
        return fragment.audioLayout;
    }

    public static void callUpdateFullscreenBg(BookBrowserFragment fragment) {
        fragment.updateFullscreenBg();
    }

    public static WindowControl getWindowControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    /**
     * The highlight is cleared before the network check, so it is gone even when sharing is
     * refused offline.
     */
    private void shareNote(String summary, String remark, int noteType) {
        clearHighlight();
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            APP.showToast(R.string.share_note_network_disconnect_tips);
            return;
        }
        BookItem item = bookManager.getBookItem();
        MessageReqNote note = new MessageReqNote(getString(R.string.share_note_remark), summary, remark,
                ShareUtil.getPosReading(), ShareUtil.getTypeNote(), "");
        note.mShareType = UIShareCard.ShareContentType.SHARE_TYPE_IDEA;
        note.mBookName = item.mName;
        // A missing author is sent as an empty string.
        note.mAuthor = StringUtil.isEmpty(item.mAuthor) ? "" : item.mAuthor;
        note.isHideEdit = false;
        note.mIconPath = PATH.getBookCoverPath(item.mFile);
        note.mBookId = getBookIdText();
        note.mChapterId = String.valueOf(getCurrentChapterId());
        note.mImageURL = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookManager.getBookItem().mBookID);
        note.mNoteType = noteType;
        // Analytics and extra JSON failures are swallowed so the share still goes ahead.
        try {
            JSONObject object = new JSONObject();
            object.put("pos", ShareUtil.getPosReading());
            BEvent.event("share", object.toString());
        } catch (Exception e) {
        }
        try {
            JSONObject object = new JSONObject();
            object.put("id", String.valueOf(item.mBookID));
            // Only whether a remark exists is sent, not its text.
            object.put("remark", !StringUtil.isEmpty(remark));
            note.add(object.toString());
        } catch (Exception e) {
        }
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = getBookName();
        data.page_key = bookId;
        data.cli_res_type = "line_share";
        Util.clickEvent(data);
        EventMapData themeData = new EventMapData();
        themeData.page_type = "reading";
        themeData.page_name = getBookName();
        themeData.page_key = bookId;
        themeData.cli_res_type = "line_theme";
        themeData.cli_res_id = String.valueOf(0);
        themeData.cli_res_name = "style-0";
        Util.clickEvent(themeData);
        Share.getInstance().onShare(getActivity(), ShareEnum.NOTE, note, new ShareStatus());
    }

    /**
     * Book type 24 takes the serialized path. Otherwise a chapter already on disk is appended at
     * once, and a missing one is downloaded.
     */
    private final void downloadChapByTurn(int bookIdValue, int chapterId) {
        LOG.I("GZGZ_FEE", "onJNIEventDownChapByTurn,chapId=" + bookIdValue + "chapId=" + chapterId);
        if (isBookType24()) {
            onSerializedChapTurn(bookIdValue, chapterId);
        } else {
            String chapPathName = PATH.getChapPathName(bookIdValue, chapterId);
            if (FILE.isExist(chapPathName)) {
                ZLError error = new ZLError();
                // The append result is passed straight to the core, so a failed append still ends
                // the core's wait.
                boolean appendChap = layoutCore.appendChap(chapPathName, bookManager.getBookItem().mType, error);
                layoutCore.notifyDownLoadChapFinish(appendChap);
                // report failed chapter appends, except error code 205
                if (ReportFilter.shouldReport(bookPath) && !appendChap && error.code != 205) {
                    ArrayMap map = new ArrayMap<>();
                    map.put("book_id", getBookIdText());
                    map.put("bookPath", bookPath);
                    map.put("chapPath", FILE.isExist(chapPathName + ".error") ? chapPathName + ".error" : chapPathName);
                    map.put("scene_reason_code", String.valueOf(error.code));
                    map.put("error_msg", "on onJNIEventDownChapByTurn::" + error.toString());
                    map.put("scene_reason", String.valueOf(4));
                    Reporter.report(ReportField.OPEN_BOOK, map);
                }
                return;
            }
            // Remember which chapter is awaited. Any running download of the same path is
            // cancelled before restarting, so only one download per chapter runs.
            pendingChapterId = chapterId;
            ChapterDownloader.getInstance().cancel(chapPathName);
            ChapterDownloader.getInstance().startDownload(bookIdValue, chapterId, 0);
            // The chapter path is passed as the cancel argument, which
            // ChapterDownloadCancelListener casts back to a String.
            showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new ChapterDownloadCancelListener(),
                    chapPathName);
        }
    }

    private void showIdeaGuide(boolean isTop, View targetView) {
        LOG.E("lyy_guide_idea", "targetView\u662f\u5426\u5c55\u793a\u5728\u4e0a\u534a\u4e2a\u5c4f\u5e55--" + isTop);
        // Nothing is shown for a null target, a quick repeat click, or while either guide is
        // already showing.
        if (targetView == null) {
            return;
        }
        if (Util.inQuickClick()) {
            return;
        }
        IdeaGuideView topGuide = ideaGuideView;
        if (topGuide != null && topGuide.isShowing()) {
            return;
        }
        IdeaGuideView bottomGuide = ideaGuideBottom;
        if (bottomGuide != null && bottomGuide.isShowing()) {
            return;
        }
        ImageView guideImage = new ImageView(getContext());
        if (isTop) {
            guideImage.setImageDrawable(getResources().getDrawable(R.drawable.guide_idea_top));
        } else {
            guideImage.setImageDrawable(getResources().getDrawable(R.drawable.guide_idea_bottom));
        }
        guideImage.setScaleType(ImageView.ScaleType.FIT_START);
        // -2 is WRAP_CONTENT in both directions.
        guideImage.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
        final IdeaGuideView.Builder topBuilder = IdeaGuideView.Builder.newInstance(getContext());
        topBuilder.setTargetView(targetView);
        topBuilder.setCustomGuideView(guideImage);
        topBuilder.setDirection(isTop ? IdeaGuideView.Direction.TOP : IdeaGuideView.Direction.BOTTOM);
        topBuilder.setShape(IdeaGuideView.MyShape.RECTANGULAR);
        topBuilder.setRadius(Util.dipToPixel2(APP.getAppContext(), 4));
        int offsetX = Util.dipToPixel2(APP.getAppContext(), 30);
        // Both branches use the application context; only the vertical offset differs. It is 50dp
        // when the target is in the top half and 20dp otherwise (100px versus 40px at density 2).
        Context appContext;
        int offsetYDp;
        if (isTop) {
            appContext = APP.getAppContext();
            offsetYDp = 50;
        } else {
            appContext = APP.getAppContext();
            offsetYDp = 20;
        }
        topBuilder.setOffset(offsetX, Util.dipToPixel2(appContext, offsetYDp));
        topBuilder.setBgColor(getResources().getColor(R.color.zz_black_80_percent_transparent));
        // Clicking the first guide hides it, shows the guide returned by getIdeaGuideView, and
        // clears its builder.
        topBuilder.setOnClickCallback(new IdeaGuideView.OnClickCallback() {
            @Override
            public void onClickedGuideView() {
                getIdeaGuideTop(BookBrowserFragment.this).setOnClickExit(true);
                getIdeaGuideTop(BookBrowserFragment.this).hide();
                getIdeaGuideView(BookBrowserFragment.this).show();
                topBuilder.clear();
            }
        });
        (ideaGuideView = topBuilder.build()).show();
        ImageView hideImage = new ImageView(getContext());
        Activity hostActivity = activity;
        // Any requested orientation other than 1 (portrait) gets the stretched image that fills
        // the parent. A null activity falls to the portrait image.
        if (hostActivity != null && hostActivity.getRequestedOrientation() != 1) {
            hideImage.setImageDrawable(getResources().getDrawable(R.drawable.guide_idea_hide_h));
            hideImage.setScaleType(ImageView.ScaleType.FIT_XY);
            hideImage.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        } else {
            hideImage.setImageDrawable(getResources().getDrawable(R.drawable.guide_idea_hide));
            hideImage.setScaleType(ImageView.ScaleType.FIT_START);
            hideImage.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        }
        final IdeaGuideView.Builder bottomBuilder = IdeaGuideView.Builder.newInstance(getContext());
        bottomBuilder.setTargetView(targetView);
        bottomBuilder.setCustomGuideView(hideImage);
        bottomBuilder.setShape(IdeaGuideView.MyShape.NONE);
        bottomBuilder.setBgColor(getResources().getColor(R.color.zz_black_80_percent_transparent));
        bottomBuilder.setOnClickCallback(new IdeaGuideView.OnClickCallback() {
            @Override
            public void onClickedGuideView() {
                getIdeaGuideView(BookBrowserFragment.this).setOnClickExit(true);
                getIdeaGuideView(BookBrowserFragment.this).hide();
                bottomBuilder.clear();
                // The guide is marked as seen only when this second guide is clicked away.
                SPHelperTemp.getInstance().setBoolean("sp_key_idea_guide", true);
                setLoadingFlag(BookBrowserFragment.this, true);
            }
        });
        // This guide is built but not shown here; the first guide's click handler shows the next
        // guide.
        ideaGuideBottom = bottomBuilder.build();
    }

    /**
     * The assigned value is returned so the call can be used inside an expression.
     */
    public static boolean setOverlayShown(BookBrowserFragment fragment, boolean shown) {
        fragment.isOverlayShown = shown;
        return shown;
    }

    public static void callToggleScreenDirection(BookBrowserFragment fragment) {
        fragment.toggleScreenDirection();
    }

    public static WindowControl getControl(BookBrowserFragment fragment) {
        return fragment.mControl;
    }

    public static IdeaGuideView getIdeaGuideTop(BookBrowserFragment fragment) {
        return fragment.ideaGuideView;
    }

    public static FragmentPresenter getFragmentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static HorizontalProgressBar getProgressBar(BookBrowserFragment fragment) {
        return fragment.mProgressBar;
    }
}
