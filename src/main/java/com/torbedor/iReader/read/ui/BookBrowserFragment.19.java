package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.RatingBar2;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowControl;

import detail.AutoScroller;
import detail.FragmentCallback;
import detail.ReadAdHelper;
import detail.ReadTtsPanel;
import detail.SelectionPopup;
import c6.ShelfDecorationHolder;
import c7.BookIdUtil;
import c7.IdeaManager;
import f9.PluginManager2;
import j9.AutoReadConfig;
import java.util.ArrayList;
import java.util.Map;
import l7.RecentBookChecker;
import m9.BookController;
import m9.ChapterBookController;
import m9.EditableReadingBook;
import mb.StringUtil;
import rd.ReportManager;
import xa.FeeCallback;
import xa.FeeRequest;
import yb.BookBrowserPresenter;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentCallback {

    public static int DEFAULT_PAGE_TYPE = 1;

    public BookController bookManager;

    public boolean flagC;

    public FrameLayout contentContainer;

    public FrameLayout readEndAdContainer;

    public boolean needRefresh;

    public boolean isBookOpenTracked;

    public LayoutCore layoutCore;

    public ConfigChanger configChanger;

    public HighLighter highLighter;

    public ReadAdHelper adHelper;

    public boolean isMenuOpenFlag;

    public boolean flagZ2;

    public boolean isMenuOpenFlag2;

    public ReadTtsPanel bookKeyHandler;

    public AutoScroller autoScroller;

    public SelectionPopup bookPayHelper;

    public NightShadowBookBrowserFrameLayout frameLayout;

    public long startTime;

    public boolean flagP;

    public boolean autoOpenFlag;

    public Activity_BookBrowser_TXT activity;

    public boolean finishing;

    public boolean hasDownloadMark;

    public float brightness;

    public String chapterTag;

    public AbsWindow brightnessWindow;

    public int adId;

    public boolean isAutoFlipping;

    public WindowBase mBaseWindow;

    public AbsWindow autoScrollWindow;

    public boolean fromNewShelf;

    public WindowBase currentWindow;

    public AbsWindow catalogWindow2;

    public Rect visibleRect;

    public BookHighLight bookHighLight;

    public Time mTime = new Time();

    public int defaultAdId = BookBrowserFragment.DEFAULT_CHAPTER_INDEX;

    public Rect adPadding;

    public boolean configRepaired;

    public ProgressTask adHideRunnable;

    public ActionObservable.ActionReceiver actionReceiver;

    public final PageView.AdPageVideoBitmapCallback adPageVideoBitmapCallback;

    public RatingBar2.OnRatingListener ratingListener;

    private void clearHighlight() {
        // The highlight is dropped before exiting highlight mode.
        bookHighLight = null;
        exitHighlightMode(true);
    }

    /**
     * Only book type 24 with a ChapPackFeeInfo payload is handled; any other message is ignored.
     */
    private void handleChapterBuyResult(Message msg) {
        if (isBookType24() && msg.obj != null && msg.obj instanceof ChapPackFeeInfo) {
            ChapPackFeeInfo tag = (ChapPackFeeInfo) msg.obj;
            // A start index beyond the end index counts as a failed purchase: show the failure
            // toast and, if the catalog reaches the start chapter, close window 900000008 and open
            // the fee screen.
            if (tag.startIndex > tag.endIndex) {
                String defaultMsg = APP.getResources().getString(com.vellelor.iReaderFree.R.string.chap_download_buy_fail);
                APP.showToast(defaultMsg);

                int count = layoutCore.getCatalogCount();
                if (count > 0 && tag.startIndex <= count) {
                    if (mControl != null && mControl.isShowing(900000008)) {
                        mControl.dissmiss(900000008);
                    }
                    startFeeActivity(0, true);
                }
                return;
            }

            boolean openFee = false;
            if (!StringUtil.isEmpty(tag.assetInfo)) {
                try {
                    // assetInfo 为 "起始章-结束章" 以逗号分隔的列表
                    boolean needBuy = false;
                    // Each range is "start-end" in 1-based chapter numbers; entries that do not
                    // split into exactly two parts are skipped.
                    String[] assetRanges = tag.assetInfo.split(",");
                    for (String range : assetRanges) {
                        String[] bounds = range.split("-");
                        if (bounds.length == 2) {
                            int end = Integer.parseInt(bounds[1].trim());
                            // Ranges that end before the requested start are skipped. For example,
                            // with "3-5,8-10" and startIndex 4, chapters 4..5 and 8..10 are
                            // checked, i.e. indices 3, 4, 7, 8 and 9.
                            if (end >= tag.startIndex) {
                                int start = Integer.parseInt(bounds[0].trim());
                                if (start <= end) {
                                    int beginIndex = Math.max(start, tag.startIndex);
                                    for (int i = beginIndex; i <= end; i++) {
                                        // Chapter numbers are 1-based here, so i - 1 is the index
                                        // passed to isChapterNeedBuy.
                                        if (((ChapterBookController) bookManager).isChapterNeedBuy(i - 1)) {
                                            needBuy = true;
                                            break;
                                        }
                                    }
                                }
                                if (needBuy) {
                                    break;
                                }
                            }
                        }
                    }
                    // The fee screen opens only when no chapter in the listed ranges still needs
                    // buying; otherwise the pack fee dialog is shown.
                    openFee = !needBuy;
                } catch (Exception ignored) {
                    // A bad number or a controller that is not a ChapterBookController ends up
                    // here and falls back to the pack fee dialog.
                    openFee = false;
                }
            }

            // An empty assetInfo leaves openFee false, so the pack fee dialog is shown.
            if (openFee) {
                if (mControl != null && mControl.isShowing(900000008)) {
                    mControl.dissmiss(900000008);
                }
                startFeeActivity(0, true);
                return;
            }
            app.epub.ChapterFeeManager.getInstance().showChapterPackFee(1, "", tag, getFragmentPresenter(), getBookmarkAdapter());
        }
    }

    private final void setVisibleRect(int left, int top, int right, int bottom) {
        // The rect is allocated on first use and reused after that.
        if (visibleRect == null) visibleRect = new Rect();
        visibleRect.left = left;
        visibleRect.top = top;
        visibleRect.right = right;
        visibleRect.bottom = bottom;
    }

    private void showReadPageAd(IAdView view, int id) {
        Bundle params = buildAdBundle();
        params.putInt("param_jni_ad_item_id", id);
        AdUtil.showReadPageAd(view, params);
    }

    private void releasePopup() {
        if (bookPayHelper != null) bookPayHelper.release();
        bookPayHelper = null;
    }

    private void releaseTts() {
        // The panel is dismissed only while it is showing, but the reference is always cleared.
        if (bookKeyHandler != null && bookKeyHandler.isShowing()) {
            bookKeyHandler.dismiss();
        }
        bookKeyHandler = null;
    }

    private void closeBookInfo() {
        BookItem item = null;
        if (bookManager != null) item = bookManager.getBookItem();
        // Read state is saved even when there is no book item; the caches are cleared only for a
        // known book id.
        BookController.saveReadState(item, true);
        if (item != null) {
            d8.BookChapterCache.getInstance().clear(item.mBookID);
            d8.BookFeeCache.getInstance().clear(item.mBookID);
        }
        exitReader();
    }

    private boolean checkChapterAndRetry(final int _adType) {
        boolean result = false;

        // The retry is posted only when canShowAd(false) is false; the return value also becomes
        // true when the overlay flag is set.
        boolean isAutoOrder = canShowAd(false);
        if (!isAutoOrder) {
            // The page ad is shown again after 300 ms, with the ad type captured in the final
            // parameter.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AutoReadConfig.getInstance().showPageAd(0, false, _adType);
                }
            }, 300L);
        }
        if (isAutoOrder || getOverlayFlag()) {
            result = true;
        }
        return result;
    }

    private boolean needsDownChap() {
        // While the tip is shown the answer comes from Util; otherwise a serialized epub that is
        // not ready always counts as needing download.
        if (isTipShown()) {
            return Util.hasNeedDownChap(bookManager);
        } else if (!isSerializedEpubReady()) {
            return true;
        }
        return false;
    }

    private final void keepScreenOn() {
        activity.mForceScreenOn = true;
        if (getHandler() != null) {
            // The pending off-screen runnable is removed so it cannot switch the screen off after
            // it has just been forced on.
            getHandler().removeCallbacks(activity.mOffScreenRunnable);
        }
        activity.setScreenOn();
        hideAudioLayout();
    }

    private void openReadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            APP.showToast("书籍打开失败");
            return;
        }

        // Only gotoRead links are opened in the reader; any other URL, or one that fails to parse,
        // goes to the plugin URL opener.
        if (url.contains("/zybook3/u/p/gotoRead.php?")) {
            try {
                Uri uri = Uri.parse(url);
                String bookIdCode = uri.getQueryParameter("bookId");
                final String encStr = uri.getQueryParameter("encStr");
                final String previousPage = uri.getQueryParameter("previous_page");

                // When the reader cannot be opened, the book's online detail page is opened
                // instead, keeping previous_page when present.
                if (!PluginRely.canOpenBookBroswer()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(URL.URL_BOOK_ONLINE_DETAIL1);
                    sb.append(bookIdCode);
                    if (!TextUtils.isEmpty(previousPage)) {
                        sb.append("&previous_page=").append(previousPage);
                    }
                    PluginManager2.openUrl(getActivity(), sb.toString(), null, -1, true);
                } else {
                    final String bookId = bookIdCode;
                    autoOpenFlag = false;

                    // This reader is finished first, and the new book opens 100 ms later on the
                    // application handler rather than on this finishing fragment.
                    finish();
                    Util.overridePendingTransition(APP.getCurrActivity(), com.vellelor.iReaderFree.R.anim.anim_none,
                            com.vellelor.iReaderFree.R.anim.anim_exit_read_fade);

                    IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            u4.BookOpener.openBook(bookId, encStr, previousPage);
                        }
                    }, 100L);
                }
            } catch (Exception e) {
                PluginManager2.openUrl(getActivity(), url, null, -1, true);
            }
        } else {
            PluginManager2.openUrl(getActivity(), url, null, -1, true);
        }
    }

    private void showEndAd() {
        // defaultAdId acts as a once-flag: after the end ad is shown it equals DEFAULT_PAGE_TYPE
        // and later calls return here.
        if (defaultAdId == DEFAULT_PAGE_TYPE) return;

        if (contentContainer != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
            if (params != null)
                params.bottomMargin = (int) getResources().getDimension(com.vellelor.iReaderFree.R.dimen.read_end_ad_height);
            contentContainer.setLayoutParams(params);
        }
        readEndAdContainer.setVisibility(View.VISIBLE);
        defaultAdId = DEFAULT_PAGE_TYPE;
    }

    private void syncBookmarks(ArrayList<BookMark> bookmarks) {

        // Books of type 3 and 4 are not synced.
        if (bookManager.getBookItem().mType == 3 ||
                bookManager.getBookItem().mType == 4) {
            return;
        }
        String bookId = BookIdUtil.getBookKey(bookManager.getBookItem());

        if (StringUtil.isBlank(bookId)) return;
        ArrayList<String> positionList = new ArrayList<>();
        // A null bookmark list submits an empty position list for the book.
        int count = bookmarks == null ? 0 : bookmarks.size();
        for (int i = 0; i < count; i++) {
            positionList.add(BookIdUtil.buildPositionKey(bookId, bookmarks.get(i).mPositon));
        }
        IdeaManager.getInstance().submitPositions(1, bookId, positionList);
    }

    private boolean isAutoScrolling() {
        return autoScroller != null && autoScroller.isAutoScrolling();
    }

    private final void showSelectionPopup(JNIMessageStrs info, Rect rect) {
        bookPayHelper = new SelectionPopup(getActivity(), frameLayout, bookManager);
        bookPayHelper.setOnDismissListener(new SelectionPopup.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismiss the field is reset to null, so releasePopup finds no popup left to
                // release.
                BookBrowserFragment.setBookPayHelper(BookBrowserFragment.this, null);
            }

            @Override
            public void onShow() {

            }
        });
        bookPayHelper.show(info.str1);
    }

    private void handleDrmError(final DrmResultInfo info) {
        APP.hideProgressDialog();
        // Chapter-fee books do not show the DRM dialog; they request the chapter fee and retry
        // once it is paid.
        if (isBookType24() && m7.BookTypeUtil.isChapterFeeBook(info.bookId)) {
            FeeCallback cb = new FeeCallback() {
                @Override
                public void onResult(FeeRequest msgStrs, boolean success, Object tag2) {
                    APP.hideProgressDialog();
                    if (success) {
                        // After payment, a known book item reapplies the read state at the failed
                        // chapter and returns; otherwise the chapter is loaded directly.
                        boolean needsLoad = isDrmChapter(BookBrowserFragment.this);
                        if (needsLoad) {
                            BookController tmp = bookManager;
                            if (tmp != null && tmp.getBookItem() != null) {
                                applyReadState(BookBrowserFragment.this, bookManager.getBookItem().mBookID, info.chapterId, true);
                                return;
                            }
                            setChapterId(BookBrowserFragment.this, "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder");
                            loadDrmChapter(BookBrowserFragment.this, info.bookId, info.chapterId, false);
                            BookBrowserFragment.this.refreshChapterFee(info.chapterId);
                        } else {
                            invokeDrmRetry(BookBrowserFragment.this);
                        }
                    } else {
                        // On a failed payment, auto scroll is stopped and the layout core is told
                        // the chapter download failed, so it does not keep waiting.
                        layoutCore.onStopAutoScroll();
                        layoutCore.notifyDownLoadChapFinish(false);
                    }
                }
            };


            ReportManager.getInstance().record("chapFee,handleDrmErrorNeedBuy,isAutoOrder,bookId=" + info.bookId + ",chapter=" + info.chapterId);
            app.epub.ChapterFeeManager.getInstance().requestChapterFee(info.bookId, info.chapterId, cb, false);
        } else {
            String msg = info.msg;
            if (StringUtil.isEmpty(msg)) {
                msg = getString(com.vellelor.iReaderFree.R.string.tip_openbook_fail_drm_usr_invalid);
            }

            ActivityBase abase = (ActivityBase) getActivity();
            abase.getAlertDialogController().setListenerResult(new DrmErrorListener(this, info));
            String canelStr = getString(com.vellelor.iReaderFree.R.string.btn_cancel);
            String otherStr = "";
            String okStr = getString(com.vellelor.iReaderFree.R.string.drm_error_dialog_positive);
            // Reset first so that only status 3, the single-button dialog, leaves this flag set.
            flagZ2 = false;
            // 状态为 3 时只显示一个确定按钮
            if (1 == info.mStatus) {
                otherStr = getString(com.vellelor.iReaderFree.R.string.drm_error_dialog_neutral);
            } else if (3 == info.mStatus) {
                canelStr = "";
                okStr = getString(com.vellelor.iReaderFree.R.string.drm_error_dialog_single_btn);
                flagZ2 = true;
            } else {
                if (!isBookOpenTracked) {
                    bookManager.getBookItem().isMagazine();
                }
            }

            Map<String, String> attach = new ArrayMap<>();
            attach.put("page_type", "reading");
            attach.put("page_key", getBookIdText());
            attach.put("page_name", getBookName());
            attach.put("cli_res_type", "expose");
            attach.put("cli_res_id", String.valueOf(info.msgType));
            attach.put("cli_res_name", "drm弹窗");
            // The exposure event is sent before the dialog is shown, using msgType as the resource
            // id.
            BEvent.showEvent(attach, true, null);

            // 显示错误alert
            abase.getAlertDialogController().showDialog(abase, msg, getString(com.vellelor.iReaderFree.R.string.ask_tital),
                    canelStr, otherStr, okStr, true, false);
            // Set after showDialog so the global flag matches a dialog that is actually on screen.
            GlobalFieldRely.isShowingGlobalDialog = true;
        }
    }

    private void postAdHide(Integer aType) {
        autoOpenFlag = false;
        // The shared runnable gets its ad type just before it is posted for 50 ms later.
        adHideRunnable.setData(aType);
        IreaderApplication.getInstance().getHandler().postDelayed(adHideRunnable, 50L);
    }

    private void showInsertAd(IAdView view, int id, boolean isSamePage) {
        Bundle params = buildAdBundle();
        params.putInt("param_jni_ad_item_id", id);
        // Unlike showReadPageAd, this also tells the ad whether it goes into the current page.
        params.putBoolean("is_insert_ad_item_in_curt_page", isSamePage);
        AdUtil.showReadPageAd(view, params);
    }

    private void quitAutoRead() {
        layoutCore.mIsAutoScrolling = false;
        activity.mForceScreenOn = false;
        activity.restScreenOn();
        APP.showToast(com.vellelor.iReaderFree.R.string.auto_read_quit);

        mControl.dissmiss(900000001);

        activity.offScreenOn();
        try {
            ArrayMap<String, String> mTagArgMap = new ArrayMap<>();
            mTagArgMap.put("tg", String.valueOf(0));
            // The speed is reported inverted: a speed of 30 is sent as 71.
            mTagArgMap.put("val", String.valueOf(101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
            BEvent.event("bkmu08", mTagArgMap);
        } catch (Exception e) {
        }

        // The navigation bar is closed 300 ms later on the fragment handler.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        }, 300L);
        updateChapterState(true);
    }

    private void openGiftPage() {
        Bundle args = new Bundle();
        // Arguments are filled only when a book is loaded; the gift page is still opened with an
        // empty bundle otherwise.
        if (bookManager != null && bookManager.getBookItem() != null && bookManager.getBookItem() != null) {
            args.putString("id", String.valueOf(bookManager.getBookItem().mBookID));
            args.putInt("chapterId", bookManager.getCurrentChapterId());
            args.putInt("fromType", 2);
            args.putString("name", bookManager.getBookItem().mName);
            a7.GiftRecorder.record(String.valueOf(bookManager.getBookItem().mBookID), bookManager.getBookItem().mName);
        }
        if (getActivity() != null) {
            PluginManager2.startPluginFragment(true, getActivity(),
                    PluginManager2.getPluginPath("pluginwebdiff_bookstore2") + "/SendGiftFragment", args, 8457, true);
        }
    }

    private boolean hasNoAdInCurtPage() {
        int index = 0;
        JNIAdItem[] adList = this.layoutCore.getCurtPageAdList();
        // Returns false as soon as an ad with id 1011 is on the current page; an empty or missing
        // list returns true.
        if (!Util.isEmpty(adList)) {
            while (index < adList.length) {
                if (adList[index].adId == 1011) {
                    return false;
                }

                ++index;
            }
        }

        return true;
    }

    private void applyReadModeConfig() {
        if (this.layoutCore != null) {
            // Auto scroll is stopped before the orientation or page effect changes.
            this.layoutCore.onStopAutoScroll();
        }
        if (ConfigMgr.getInstance().getReadConfig().mScreenDirection != 0) {
            // In multi-window mode the method returns here, so the page effect below is also left
            // unchanged.
            if (APP.isInMultiWindowMode) {
                return;
            }

            if (!bookManager.isFixedLayout()) {
                // The current orientation is handed to the config changer before the activity is
                // forced to orientation 0, which is landscape; fixed-layout books keep their
                // orientation.
                this.configChanger.screenDirectionTo(this.activity.getRequestedOrientation());
                this.activity.setRequestedOrientation(0);
            }

            this.updateChapterState(true);
        }

        // 滚动翻页时改为仿真翻页模式
        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == Integer.parseInt(APP.getString(com.vellelor.iReaderFree.R.string.pageturn_effect_scroll_value))) {
            this.configChanger.readModeTo(Config_Read.ReadMode.Read);
            this.configChanger.turnBookEffectTo(Integer.parseInt(APP.getString(com.vellelor.iReaderFree.R.string.pageturn_effect_page_value)), bookManager.isFixedLayout());
            this.updateChapterState(false);
        }
    }

    private void exitReader() {
        beforeExitReader();
        APP.clearBookStatus();
        try {
            ArrayMap<String, String> tag = new ArrayMap<String, String>();
            String mBIDs = String.valueOf(bookManager.getBookItem().mBookID);
            // For resource type 1 the resource id is reported as bid and the book id as cid;
            // otherwise cid is the chapter index of the current position.
            if (bookManager.getBookItem().mResourceType == 1) {
                tag.put("bid", String.valueOf(bookManager.getBookItem().mResourceId));
                tag.put("cid", mBIDs);
            } else {
                tag.put("bid", mBIDs);
                // The position must be read here, before layoutCore.close() runs further down.
                tag.put("cid", String.valueOf(core.getPositionChapIndex(layoutCore.getPosition())));
            }
            BEvent.event("bk01", tag);

            if (ExperienceOpenBookManager.getInstance().isExperienceMode()) {
                ExperienceOpenBookManager.getInstance().closeBook(Account.getInstance().getUserName(), bookManager.getBookItem(), fromNewShelf);
            }

            finishing = false;
            autoOpenFlag = false;
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";

            if (bookManager != null) {
                bookManager.setReadPercent(0.0F, 0.0F);
                this.layoutCore.cancelOpen();
                // Notes are flushed before they are released so pending edits are written first.
                if (bookManager instanceof EditableReadingBook) {
                    ((EditableReadingBook) bookManager).flushNotes();
                    ((EditableReadingBook) bookManager).releaseNotes();
                }
            }
            if (this.highLighter != null) {
                this.highLighter.recycle();
            }

            if (this.layoutCore != null) {
                this.layoutCore.close();
            }
            // The result code 4 with isOverStatus is set only when neither flagP nor flagC is set.
            if (!flagP && !flagC) {
                Intent intent = new Intent();
                intent.putExtra("isOverStatus", isBookInvalid());
                setResult(4, intent);
                getActivity().setResult(4, intent);
                flagP = false;
            }
            BookItem bookItem = bookManager.getBookItem();

            IdeaManager.getInstance().closeBook(bookItem.mID, DeviceInfor.mBrand + DeviceInfor.mModelNumber);
            RecentBookChecker.getInstance().onBookClosed(bookItem.mFile);
            if (this.adHelper != null) {
                adHelper.release();
            }

            if (APP.mBookShelfHandler != null) {
                ShelfDecorationHolder handlerInfo = new ShelfDecorationHolder();
                handlerInfo.resourceType = bookItem.mResourceType;
                handlerInfo.filePath = bookItem.mFile;
                handlerInfo.coverPath = bookItem.mCoverPath;
                handlerInfo.type = bookItem.mType;
                handlerInfo.name = bookItem.mName;
                handlerInfo.bookId = bookItem.mBookID;
                handlerInfo.isFolder = DBAdapter.isFolderTypeBookShelf(bookItem.mClass);
                Message msg = Message.obtain();
                msg.what = 1111115;
                msg.obj = handlerInfo;
                APP.mBookShelfHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            LOG.I("LOG", "===iReader Browser exitReader sava book===");
        }

        yc.ReadSession.end();

        n7.BookCloseNotifier.onClose(getBookId1());
        app.epub.ReadFeeState.clear();
        getActivity().finish();
        Util.overridePendingTransition(getActivity(), 0, com.vellelor.iReaderFree.R.anim.anim_book_read_out);
    }

    /**
     * These static helpers expose private members and methods; several return the same mControl,
     * and the setters return the value they assign.
     */
    public static void invokeCloseBookInfo(BookBrowserFragment object) {
        object.closeBookInfo();
    }

    public static WindowControl getWindowControl(BookBrowserFragment object) {
        return object.mControl;
    }

    public static void invokeFetchPageContent(BookBrowserFragment object) {
        object.fetchPageContent();
    }

    public static WindowControl getControlForCatalog(BookBrowserFragment object) {
        return object.mControl;
    }

    public static WindowBase setBaseWindow(BookBrowserFragment object, WindowBase window) {
        object.mBaseWindow = window;
        return window;
    }

    public static void invokeHideTutorialTips(BookBrowserFragment object) {
        object.hideTutorialTips();
    }

    public static boolean setNeedRefresh(BookBrowserFragment object, boolean flag) {
        object.needRefresh = flag;
        return flag;
    }

    public static boolean getSyncFlag(BookBrowserFragment object) {
        return object.hasDownloadMark;
    }

    public static WindowControl getControl(BookBrowserFragment object) {
        return object.mControl;
    }

    public static WindowControl obtainWindowControl(BookBrowserFragment object) {
        return object.mControl;
    }

    public static void invokeOpenGiftPage(BookBrowserFragment object) {
        object.openGiftPage();
    }

    public static WindowControl fetchWindowControl(BookBrowserFragment object) {
        return object.mControl;
    }

    public static void invokeApplyHighlightColor(BookBrowserFragment object, int color, boolean addToNote) {
        object.applyHighlightColor(color, addToNote);
    }

    public static ActionObservable.ActionReceiver getActionReceiver(BookBrowserFragment object) {
        return object.actionReceiver;
    }

    public static boolean setSyncing(BookBrowserFragment obj, boolean flag) {
        obj.hasDownloadMark = flag;
        return flag;
    }

    public static WindowControl windowControlOf(BookBrowserFragment object) {
        return object.mControl;
    }

    public static WindowControl controlOf(BookBrowserFragment object) {
        return object.mControl;
    }

    public static WindowControl currentWindowControl(BookBrowserFragment object) {
        return object.mControl;
    }

    public static AbsWindow setBrightnessWindow(BookBrowserFragment object, AbsWindow window) {
        object.brightnessWindow = window;
        return window;
    }

    public static BookHighLight getBookHighLight(BookBrowserFragment object) {
        return object.bookHighLight;
    }

    public static boolean setMenuOpenFlag2(BookBrowserFragment obj, boolean flag) {
        obj.isMenuOpenFlag2 = flag;
        return flag;
    }

    public static void invokeExitReader(BookBrowserFragment object) {
        object.exitReader();
    }

    public static WindowControl getMControl(BookBrowserFragment object) {
        return object.mControl;
    }
}
