package com.torbedor.iReader.read.ui;
import ad.AdManager;
import autoread.AutoReadConfig;
import book.BookController;
import book.EditableReadingBook;
import browser.BrowserLauncher;
import app.talnoria.TalnoRia;
import detail.FragmentCallback;
import detail.PageTurner;
import android.content.res.Configuration;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.core.serializedEpub.bean.FeeButton;
import com.torbedor.iReader.core.serializedEpub.bean.FeePreInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import plugins.PluginManager2;
import presenter.BookBrowserPresenter;
import tts.AudioPlayer;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentCallback {
    public static boolean needsRefresh = false;
    public String adId;
    public PageTurner actionHandler;
    public AudioPlayer ttsController2;
    public boolean chapFinishNotified;
    public CountDownTimer countDownTimer;
    public WindowCustomBackgroundTheme backgroundTheme;

    public BookController bookManager;
    public HighLighter highLighter;
    public LayoutCore layoutCore;
    public BookView bookView;
    public View rootView;
    public Searcher searcher;

    private void initBookView() {
        bookView = (BookView) rootView.findViewById(R.id.bookview);
        // The layout core, its callbacks and its main view are built only once. Later calls reuse
        // them and only refresh the fine-book flag and the TTS binding.
        if (layoutCore == null){
            layoutCore = new LayoutCore(bookView);
            layoutCore.setEventCallback(this);
            layoutCore.setTokenLoader(this);
            layoutCore.enableDeJian();
            MainView mainView = layoutCore.createMainView(getContext());
            bookView.addView(mainView);
            applyReadConfig();
        }
        layoutCore.setFineBook(bookManager.isFineBook());
        ttsController2.setLayoutCore(layoutCore);

        // The searcher is created once and bound to the first layout core.
        if (searcher == null) {
            searcher = new Searcher(layoutCore);
            setupSearchListener();
        }

        // Fine books follow the user's EPUB font setting. Every other book always uses the system
        // font.
        if (bookManager.isFineBook()) {
            layoutCore.setIsMainTextUseSystemFont(ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont);
        } else {
            layoutCore.setIsMainTextUseSystemFont(true);
        }

        // Any earlier draw callback is cleared before the surface callback is installed.
        bookView.setDrawCallback(null);
        bookView.setSurfaceCallback(new BookView.SurfaceCallback() {

            @Override
            public void onSurfaceDestroyed() {
            }

            @Override
            public void onSurfaceCreated() {
                layoutCore.onSurfaceCreate();
            }

            @Override
            public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                setDialogVisible(BookBrowserFragment.this, false);
                // Zero sizes and sizes equal to the last stored pair are ignored, so repeated
                // callbacks with the same size cause no relayout. The pair is stored through
                // setPageIndex and setChapterIndex and read back through getPageIndex and
                // getChapterIndex2.
                if (width > 0 && height > 0 && (getPageIndex(BookBrowserFragment.this) != width || getChapterIndex2(BookBrowserFragment.this) != height)) {
                    setPageIndex(BookBrowserFragment.this, width);
                    setChapterIndex(BookBrowserFragment.this, height);
                    refreshPage(BookBrowserFragment.this);
                    resetState(BookBrowserFragment.this);
                    refreshIdeaView(BookBrowserFragment.this);
                    layoutCore.onSurfaceChange(width, height);
                    // needsRefresh is static, so clearing it here also clears a refresh requested
                    // by any other instance.
                    needsRefresh = false;
                    setDrmChecked(BookBrowserFragment.this, true);
                }
            }
        });

        // A GL renderer is attached only outside surface-view mode. Both paths end up calling
        // layoutCore.onSurfaceCreate.
        if (!bookView.isSurfaceViewMode()) {
            bookView.setRenderer(new GLSurfaceView.Renderer() {

                @Override // android.opengl.GLSurfaceView.Renderer
                public void onSurfaceCreated(GL10 gl10, EGLConfig eGLConfig) {
                    layoutCore.onSurfaceCreate();
                }

                @Override // android.opengl.GLSurfaceView.Renderer
                public void onSurfaceChanged(GL10 gl10, int width, int height) {
                    // Unlike the surface-view path, this path calls neither setDialogVisible nor
                    // resetState.
                    if (width > 0 && height > 0 && (getPageIndex(BookBrowserFragment.this) != width || getChapterIndex2(BookBrowserFragment.this) != height)) {
                        setPageIndex(BookBrowserFragment.this, width);
                        setChapterIndex(BookBrowserFragment.this, height);
                        refreshPage(BookBrowserFragment.this);
                        refreshIdeaView(BookBrowserFragment.this);
                        layoutCore.onSurfaceChange(width, height);
                        needsRefresh = false;
                        setDrmChecked(BookBrowserFragment.this, true);
                    }
                }

                @Override // android.opengl.GLSurfaceView.Renderer
                public void onDrawFrame(GL10 gl10) {
                    // This reads as "layoutCore is set and needsRefresh is true". It re-applies
                    // the stored width and height on the GL thread before the frame is drawn.
                    if (!(layoutCore == null || !needsRefresh)) {
                        refreshPage(BookBrowserFragment.this);
                        layoutCore.onSurfaceChange(getPageIndex(BookBrowserFragment.this), getChapterIndex2(BookBrowserFragment.this));
                        needsRefresh = false;
                    }
                    layoutCore.onSurfaceDrawFrame();
                    bookView.onFrameDrawn();
                }
            });
        }
    }

    /**
     * This returns true while auto-read is running or the overlay flag is set. Otherwise it falls
     * back to whether auto-read is enabled.
     */
    private boolean isFreeReadAllowed() {
        boolean isSpeaking = AutoReadConfig.getInstance().isRunning(false);
        boolean hasOverlay = getOverlayFlag();
        if (isSpeaking || hasOverlay) {
            return true;
        }
        return AutoReadConfig.getInstance().isEnabled();
    }

    // Dispatches the buttons and links that the layout engine reports on a page.
    private final void handleJniMessage(JNIMessageStrs msg) {
        // Nothing is dispatched without a handler, a book controller and a book item.
        if (actionHandler == null || bookManager == null || bookManager.getBookItem() == null) {
            return;
        }

        if (!TextUtils.isEmpty(msg.str1)) {
            int chapterIndex = bookManager.getChapterIndex();
            // fee_reload receives the zero-based chapter index. handleReaderCommand and the
            // branches below work with the one-based number, so index 4 becomes number 5.
            if ("fee_reload".equals(msg.str1)) {
                mPresenter.reloadFee(String.valueOf(bookManager.getBookItem().mBookID), chapterIndex);
                return;
            }
            String originalMessageT = msg.str1;
            int chapterNumber = chapterIndex + 1;
            if (handleReaderCommand(originalMessageT, chapterNumber)) {
                return;
            }
            // Both purchase buttons report a click event after starting their action and then
            // return.
            if ("chapter_order".equals(msg.str1)) {
                onDownloadChapByTurn(bookManager.getBookItem().mBookID, chapterIndex);

                // 阅读页-插页-点击「购买本章」
                Map<String, String> button_map = new ArrayMap<>();
                button_map.put("page_type", "reading");
                button_map.put("page_name", String.valueOf(bookManager.getBookItem().mName));
                button_map.put("page_key", String.valueOf(bookManager.getBookItem().mBookID));
                button_map.put("cli_res_type", "buy_chapter");
                button_map.put("cli_res_name", "购买本章");
                button_map.put("block_type", "inset_page");
                button_map.put("block_name", "章节插页");
                BEvent.clickEvent(button_map, true, null);
                return;
            } else if ("batch_order".equals(msg.str1)) {
                openFeeActivity(0);
                chapFinishNotified = false;

                // 阅读页-插页-点击「批量购买」
                Map<String, String> button_map = new ArrayMap<>();
                button_map.put("page_type", "reading");
                button_map.put("page_name", String.valueOf(bookManager.getBookItem().mName));
                button_map.put("page_key", String.valueOf(bookManager.getBookItem().mBookID));
                button_map.put("cli_res_type", "buy_batch");
                button_map.put("cli_res_name", "批量购买");
                button_map.put("block_type", "inset_page");
                button_map.put("block_name", "章节插页");
                BEvent.clickEvent(button_map, true, null);
                return;
            }

            if ("ad_button_href".equals(msg.str1)) {
                HashMap<String, ReadOrder> readOrders = BookBrowserPresenter.readOrders;
                if (readOrders != null && readOrders.size() > 0) {
                    // Orders are looked up by the book id and the one-based chapter number joined
                    // with no separator. For example, book 123 at chapter index 4 gives the key
                    // "1235".
                    ReadOrder readOrder = BookBrowserPresenter.readOrders.get(String.valueOf(bookManager.getBookItem().mBookID) + chapterNumber);
                    if (readOrder != null) {
                        FeePreInfo feePreInfo = readOrder.mFeePreInfo;
                        if (feePreInfo != null) {
                            FeeButton adInfo = feePreInfo.mAdInfo;
                            if (adInfo != null && !TextUtils.isEmpty(adInfo.mUrl)) {
                                BrowserLauncher.open(readOrder.mFeePreInfo.mAdInfo.mUrl, "");
                            }
                        }
                    }
                }

                // This branch always ends here, whether or not an ad URL was found.
                return;
            }
        }


        if (msg.str1.startsWith("iReaderChapterComment://")) {
            if (PluginRely.inQuickClick()) {
                return;
            }
            if (bookManager instanceof EditableReadingBook) {
                EditableReadingBook editableBook = (EditableReadingBook) bookManager;
                Uri uri = Uri.parse(msg.str1);
                // A link without a host is dropped.
                if (uri.getHost() == null) {
                    return;
                }
                // The one-based chapter number is used both for the comment lookup and as
                // chapterId.
                int position = bookManager.getChapterIndex() + 1;
                TalnoRia talnoRiaJson = editableBook.getTalnoRia(position);
                // Hosts other than these four do nothing. chap_detail and chap_like act only when
                // comment data exists for the chapter.
                switch (uri.getHost()) {
                    case "chap_all":
                        //"评论"楼层
                        String path = PluginManager2.getPluginPath("pluginwebdiff_djgroup") + "/TopicDetailFragment";
                        Bundle args = new Bundle();
                        args.putBoolean("fullScreen", false);
                        args.putBoolean("allowDrag", true);
                        args.putInt("topSpace", Util.dipToPixel(getActivity(), 80));
                        args.putInt("topicType", 3);
                        args.putString("bookId", getBookIdText());
                        args.putInt("chapterId", position);
                        args.putBoolean("newActivity", true);
                        args.putInt("inAnim", 0);
                        args.putInt("outAnim", 0);
                        // The orientation is read from the application configuration at the moment
                        // of the tap.
                        args.putBoolean("isPortrait", APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
                        args.putBoolean("isInMultiWindowMode", APP.isInMultiWindowMode);
                        args.putBoolean("isShowFinishAnim", false);
                        PluginManager2.startFragment(getActivity(), path, args);
                        break;
                    case "chap_detail":
                        if (talnoRiaJson != null) {
                            Bundle args2 = new Bundle();
                            args2.putBoolean("fullScreen", false);
                            args2.putBoolean("allowDrag", true);
                            args2.putInt("topSpace", Util.dipToPixel(getActivity(), 80));
                            args2.putInt("topicType", 4);
                            args2.putString("bookId", getBookIdText());
                            args2.putInt("chapterId", position);
                            args2.putBoolean("newActivity", true);
                            args2.putInt("inAnim", 0);
                            args2.putInt("outAnim", 0);
                            args2.putBoolean("isPortrait", APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
                            args2.putBoolean("isInMultiWindowMode", APP.isInMultiWindowMode);
                            args2.putBoolean("isShowFinishAnim", false);
                            PluginRely.startActivityOrFragment(getActivity(), talnoRiaJson.chapterInfo, args2);
                        }
                        break;
                    case "chap_like":
                        if (talnoRiaJson != null) {
                            editableBook.likeTalnoRia(talnoRiaJson);
                        }
                        break;
                    case "chap_pub":
                        openVideoAfterLogin(position);
                        break;
                }
            }


        } else if (msg.str1.startsWith("iReaderChapAdv://")) {
            // The chapter ad click is reported with type 2, and the video ad below with type 1.
            // Here posid uses the zero-based index, for example "123_pos_4".
            ArrayMap<String, String> params = DeviceInfor.getBaseParams(getActivity());
            params.put("p1", Account.getInstance().getP1());
            params.put("user", Account.getInstance().getUserName());
            params.put("type", String.valueOf(2));
            params.put("adid", adId);
            params.put("posid", bookManager.getBookItem().mBookID + "_pos_" + bookManager.getChapterIndex());
            AdManager.getInstance().report(getActivity(), 1, params);
            actionHandler.openChapterAd(getActivity(), msg.str1);
        } else if (msg.str1.startsWith("iReaderGiftSend://1") || msg.str1.startsWith("iReaderGiftSend://2")) {
            actionHandler.sendGift(getActivity(), msg.str1, bookManager.getBookItem().mBookID, bookManager.getBookItem().mName, bookManager.getChapterIndex());
        } else if (msg.str1.startsWith("iReaderDianZhan://")) {
            if (bookManager instanceof EditableReadingBook) {
                int chapIndex = bookManager.getChapterIndex() + 1;
                // A like sent from the previous rendered page goes to the chapter before the
                // current one. For example, index 4 gives 5 and then 4.
                if (!TextUtils.isEmpty(msg.str2) && msg.str2.equals("RENDER_PAGE_PREV")) {
                    chapIndex -= 1;
                }
                ((EditableReadingBook) bookManager).likeChapter(chapIndex);
                // The chapter patch is reloaded after the like so the page shows the new state.
                layoutCore.reloadChapterPatchItem(false);
            }
        } else if (msg.str1.startsWith("iReaderComment://")) {
            openBbs();
        } else if (!handleVideoAdUrl(msg)) {
            actionHandler.handleUrl(getActivity(), bookManager, msg.str1);
            if (msg.str1.startsWith("iReaderAdVideo://")) {
                ArrayMap<String, String> params = DeviceInfor.getBaseParams(getActivity());
                params.put("p1", Account.getInstance().getP1());
                params.put("user", Account.getInstance().getUserName());
                params.put("type", String.valueOf(1));
                params.put("adid", adId);
                params.put("posid", bookManager.getBookItem().mBookID + "_pos_" + bookManager.getChapterIndex());
                AdManager.getInstance().report(getActivity(), 1, params);
            }
        }
    }

    private void postRefreshMessage() {
        // This posts message 200005 to the fragment's handler after 250 ms. Each call queues its
        // own message.
        getHandler().sendEmptyMessageDelayed(200005, 250);
    }
}
