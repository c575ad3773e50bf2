package com.torbedor.iReader.read.ui;

import android.support.v4.util.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import config.ReadUrls;

import java.util.Map;

import order.OrderManager;

import report.ReportManager;

import web.BrowserLauncher;

/**
 * Footer handler for the DRM error dialog of one DrmResultInfo. Button 13 reloads when status is
 * not 1 or 3, otherwise opens the VIP page. Button 11 orders the chapter unless refreshing. Button
 * 11 while refreshing and every other button only log, then may close the reader.
 */
public class BookBrowserFragment$DrmErrorListener
        implements IDefaultFooterListener {
    public final BookBrowserFragment fragment;
    public final DrmResultInfo drmInfo;

    public BookBrowserFragment$DrmErrorListener(BookBrowserFragment fragment, DrmResultInfo info) {
        this.fragment = fragment;
        this.drmInfo = info;
    }

    @Override
    public void onEvent(int what, Object obj) {
        // Every branch sends a click event with the same page fields; only cli_res_type differs.
        if ((what == 13) && (1 != this.drmInfo.mStatus) && (3 != this.drmInfo.mStatus)) {
            Map<String, String> maps = new ArrayMap<>();
            maps.put("page_type", "reading");
            maps.put("page_key", this.fragment.getBookIdText());
            maps.put("page_name", this.fragment.getBookName());
            maps.put("cli_res_type", "read");
            maps.put("cli_res_id", String.valueOf(this.drmInfo.msgType));
            maps.put("cli_res_name", "drm弹窗");
            BEvent.clickEvent(maps, true, null);
            // With the menu visible, the book reloads from a position made by
            // core.createPosition(0, 0, false). A null position keeps the stored one but still
            // reloads. Without the menu, only book state 5 reopens from bookPath2.
            if (BookBrowserFragment.isMenuVisible(this.fragment)) {
                String str = core.createPosition(0, 0, false);
                if (str != null) {
                    this.fragment.bookManager.setReadPosition(str);
                }
                BookBrowserFragment.reloadBook(this.fragment);
            } else if (this.fragment.bookManager.getState() == 5) {
                BookBrowserFragment.getTxtActivity(this.fragment)
                        .openBook(this.fragment.bookManager.getBook().mBookID, this.fragment.bookPath2);
            }
            return;
        }
        if (what == 13) {
            Map<String, String> maps = new ArrayMap<>();
            maps.put("page_type", "reading");
            maps.put("page_key", this.fragment.getBookIdText());
            maps.put("page_name", this.fragment.getBookName());
            maps.put("cli_res_type", "buy_vip");
            maps.put("cli_res_id", String.valueOf(this.drmInfo.msgType));
            maps.put("cli_res_name", "drm弹窗");
            BEvent.clickEvent(maps, true, null);
            // Scrolling is locked before leaving for the VIP page. With the menu visible, the
            // chapter is kept as pending.
            BookBrowserFragment.setScrollLocked(this.fragment, true);
            if (BookBrowserFragment.isMenuVisible(this.fragment)) {
                BookBrowserFragment.setPendingChapter(this.fragment, this.drmInfo.chapterId);
            }
            // The VIP URL is built without a signature and gets fixed pk and pca params.
            String str = URL.appendURLParamNoSign(ReadUrls.vip);
            str = Util.pinUrlParam(str, "pk=CLI_my_vip&pca=reading");
            BrowserLauncher.open(this.fragment.getActivity(), str, false, false);
            return;
        }
        if ((what == 11) && (!BookBrowserFragment.isRefreshing(this.fragment))) {
            Map<String, String> maps = new ArrayMap<>();
            maps.put("page_type", "reading");
            maps.put("page_key", this.fragment.getBookIdText());
            maps.put("page_name", this.fragment.getBookName());
            maps.put("cli_res_type", "buy");
            maps.put("cli_res_id", String.valueOf(this.drmInfo.msgType));
            maps.put("cli_res_name", "drm弹窗");
            BEvent.clickEvent(maps, true, null);
            // With no network, no order is attempted. The speak index is set to 10, and the reader
            // closes unless the menu is visible on a DRM chapter.
            if (Device.getNetworkType() == -1) {
                BookBrowserFragment.setSpeakIndex(this.fragment, 10);
                if ((!BookBrowserFragment.isMenuVisible(this.fragment)) ||
                        (!BookBrowserFragment.isDrmChapter(this.fragment))) {
                    this.fragment.finish();
                }
                return;
            }
            BookBrowserFragment.setPaused2(this.fragment, true);
            // With the menu visible, the chapter is marked pending and ordered behind a
            // cancellable progress dialog, which DrmBuyCallback hides. The order call passes
            // false.
            if (BookBrowserFragment.isMenuVisible(this.fragment)) {
                BookBrowserFragment.setPendingChapter(this.fragment, this.drmInfo.chapterId);
                APP.showProgressDialog(APP.getString(R.string.loading_order), new BookBrowserFragment$DrmErrorListener$DrmCancelListener(this),
                        null);

                ReportManager.getInstance()

                        .log("chapFee,handleDrmErrorNeedBuy,showDialog,bookId=" + this.drmInfo.bookId + ",chapter=" + this.drmInfo
                                .chapterId);
                OrderManager.getInstance()
                        .orderChapter(this.drmInfo.bookId, this.drmInfo.chapterId,
                                new BookBrowserFragment$DrmErrorListener$DrmBuyCallback(this), false);
            } else {
                // Without the menu, the purchase goes to the page turner as an iReaderEpub book
                // URL. If the book manager or book is null, only the cancelled flag is set.
                BookBrowserFragment.setCancelled(this.fragment, true);
                if ((this.fragment.bookManager != null) && (this.fragment.bookManager.getBook() != null)) {
                    String url = "iReaderEpub://book?bookid=" + this.fragment.bookManager.getBook().mBookID;
                    BookBrowserFragment.getPageTurner(this.fragment).handleUrl(this.fragment.getActivity(), this.fragment.bookManager, url);
                }
            }
        } else {
            if ((what == 11) && (BookBrowserFragment.isRefreshing(this.fragment))) {
                Map<String, String> maps = new ArrayMap<>();
                maps.put("page_type", "reading");
                maps.put("page_key", this.fragment.getBookIdText());
                maps.put("page_name", this.fragment.getBookName());
                maps.put("cli_res_type", "know");
                maps.put("cli_res_id", String.valueOf(this.drmInfo.msgType));
                maps.put("cli_res_name", "drm弹窗");
                BEvent.clickEvent(maps, true, null);
            } else {
                Map<String, String> maps = new ArrayMap<>();
                maps.put("page_type", "reading");
                maps.put("page_key", this.fragment.getBookIdText());
                maps.put("page_name", this.fragment.getBookName());
                maps.put("cli_res_type", "cancel");
                maps.put("cli_res_id", String.valueOf(this.drmInfo.msgType));
                maps.put("cli_res_name", "drm弹窗");
                BEvent.clickEvent(maps, true, null);
            }
            // Closes the reader unless the menu is visible on a DRM chapter. The catalog and menu
            // bar steps below run in either case.
            if ((!BookBrowserFragment.isMenuVisible(this.fragment)) ||
                    (!BookBrowserFragment.isDrmChapter(this.fragment))) {
                this.fragment.finish();
            }
            if (BookBrowserFragment.getCatalog(this.fragment) != null) {
                // Playback is stopped with TTSStopBy.fee as the reason.
                BookBrowserFragment.getCatalog(this.fragment).stop(BID.TTSStopBy.fee, true);
            }
            // The menu bar's chapter UI refreshes only while the bar is shown.
            if ((BookBrowserFragment.getReadMenuBar(this.fragment) != null) &&
                    (BookBrowserFragment.getReadMenuBar(this.fragment).isShown())) {
                BookBrowserFragment.getReadMenuBar(this.fragment)
                        .refreshChapUI();
            }
        }
    }
}
