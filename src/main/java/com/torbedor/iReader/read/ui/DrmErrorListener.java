/*
 * Handles the button clicks of a DRM dialog in the reading fragment. Every path first logs a click
 * to BEvent with the book id, the book name and drmInfo.msgType, then acts on the click. Event 13
 * opens the VIP page when drmInfo.mStatus is 1 or 3; with any other status it resets or reopens
 * the book. Event 11 starts a chapter purchase in a two-button dialog. Any other event, or event
 * 11 in single-button mode, is handled as a dismiss. The purchase path passes this listener to
 * LoadingDialogCancelListener and DrmOrderUpdateCallback, which read its fragment and drmInfo
 * fields.
 */
package com.torbedor.iReader.read.ui;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.read.TtsNew.TtsController;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.Map;

import chapfee.ChapFeeLogger;
import config.ReadUrls;
import autobuy.ChapterDownloadManager;

class DrmErrorListener implements IDefaultFooterListener {
    /**
     * Read by the helper callbacks through their owner reference, as well as by this listener.
     */
    final BookBrowserFragment fragment;
    final DrmResultInfo drmInfo;

    /**
     * Internal helper class constructor.
     * @param fragment the fragment that shows the drm dialog
     * @param drmInfo the drm info
     */
    DrmErrorListener(BookBrowserFragment fragment, DrmResultInfo drmInfo) {
        this.fragment = fragment;
        this.drmInfo = drmInfo;
    }

    @Override
    public void onEvent(int event, Object obj) {
        // Event 13 with a status other than 1 or 3 logs a "read" click and returns at the end of
        // the block, so the VIP branch below is never reached for these statuses.
        if (event == 13) {
            int mStatus = drmInfo.mStatus;
            if (1 != mStatus && 3 != mStatus) {
                Map<String, String> readMap = new ArrayMap<>();
                readMap.put("page_type", "reading");
                readMap.put("page_key", fragment.getBookIdString());
                readMap.put("page_name", fragment.getBookName());
                readMap.put("cli_res_type", "read");
                readMap.put("cli_res_id", String.valueOf(drmInfo.msgType));
                readMap.put("cli_res_name", "drm弹窗");
                BEvent.clickEvent(readMap, true, null);
                // For an online book the reading position is rebuilt from core.createPosition(0,
                // 0, false) and applied only when it is non-null; the pending chapter is cleared
                // either way.
                if (fragment.isOnlineBook()) {
                    String position = core.createPosition(0, 0, false);
                    if (position != null) {
                        fragment.book.setPosition(position);
                    }
                    fragment.clearPendingChapter();
                } else if (fragment.book.getState() == 5) {
                    fragment.activity.openBookByPath(fragment.book.getItem().mBookID, fragment.bookPath2);
                }
                return;
            }
        }
        // Reached for event 13 only when mStatus is 1 or 3, because every other status returned
        // above.
        if (event == 13) {
            Map<String, String> vipMap = new ArrayMap<>();
            vipMap.put("page_type", "reading");
            vipMap.put("page_key", fragment.getBookIdString());
            vipMap.put("page_name", fragment.getBookName());
            vipMap.put("cli_res_type", "buy_vip");
            vipMap.put("cli_res_id", String.valueOf(drmInfo.msgType));
            vipMap.put("cli_res_name", "drm弹窗");
            BEvent.clickEvent(vipMap, true, null);
            // Set before routing away to the VIP page; for online books the DRM chapter id is also
            // kept in currentChapter2.
            fragment.needRestoreSession = true;
            if (fragment.isOnlineBook()) {
                fragment.currentChapter2 = drmInfo.chapterId;
            }

            // The VIP URL gets extra parameters without a signature, and then the pk and pca query
            // pair is added to it.
            String vipUrl = Util.pinUrlParam(URL.appendURLParamNoSign(ReadUrls.vip), "pk=CLI_my_vip&pca=reading");
            EntranceRouter.route(fragment.getActivity(), vipUrl, false, false);
            return;
        }
        // Event 11 means buy only when the dialog has two buttons; with singleButtonDrm it falls
        // to the else branch and is logged as "know".
        boolean isBuy = event == 11;
        if (isBuy && !fragment.singleButtonDrm) {
            Map<String, String> buyMap = new ArrayMap<>();
            buyMap.put("page_type", "reading");
            buyMap.put("page_key", fragment.getBookIdString());
            buyMap.put("page_name", fragment.getBookName());
            buyMap.put("cli_res_type", "buy");
            buyMap.put("cli_res_id", String.valueOf(drmInfo.msgType));
            buyMap.put("cli_res_name", "drm弹窗");
            BEvent.clickEvent(buyMap, true, null);
            // A net type of -1 gets the no-network toast and stops the purchase; the reader is
            // closed unless the book is both online and a serialized epub.
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.no_net_tip);
                if (!fragment.isOnlineBook() || !fragment.isSerializedEpub) {
                    fragment.finish();
                }
                return;
            }
            // Set before either branch, so both the online download and the offline epub URL leave
            // a chapter load pending.
            fragment.pendingChapterLoad = true;
            if (fragment.isOnlineBook()) {
                fragment.currentChapter2 = drmInfo.chapterId;
                // The cancel listener may finish the fragment; DrmOrderUpdateCallback hides this
                // dialog when the download reports back.
                APP.showProgressDialog(APP.getString(R.string.loading_order), new LoadingDialogCancelListener(this), null);
                ChapFeeLogger.getInstance().log("chapFee,handleDrmErrorNeedBuy,showDialog,bookId=" + drmInfo.bookId + ",chapter=" + drmInfo.chapterId);
                // Computed once before the download starts and passed along, so the popup choice
                // reflects the state at click time.
                final boolean canShowPopup = fragment.canShowReadPopup(drmInfo.chapterId, fragment.getBookItem(), false);
                ChapterDownloadManager.getInstance().downloadChapter(drmInfo.bookId, drmInfo.chapterId, new DrmOrderUpdateCallback(this), fragment.isFreeChapter(), canShowPopup);
            } else {
                // isChapFeePending stays set even when the book or its item is null and no URL is
                // opened.
                fragment.isChapFeePending = true;
                if (fragment.book != null && fragment.book.getItem() != null) {
                    String bookUrl = "iReaderEpub://book?bookid=" + fragment.book.getItem().mBookID;
                    fragment.actionHandler.openUrl(fragment.getActivity(), fragment.book, bookUrl);
                }
            }
        } else {
            // The dismiss branch logs "know" for the single-button dialog and "cancel" for every
            // other event.
            if (isBuy && fragment.singleButtonDrm) {
                Map<String, String> knowMap = new ArrayMap<>();
                knowMap.put("page_type", "reading");
                knowMap.put("page_key", fragment.getBookIdString());
                knowMap.put("page_name", fragment.getBookName());
                knowMap.put("cli_res_type", "know");
                knowMap.put("cli_res_id", String.valueOf(drmInfo.msgType));
                knowMap.put("cli_res_name", "drm弹窗");
                BEvent.clickEvent(knowMap, true, null);
            } else {
                Map<String, String> cancelMap = new ArrayMap<>();
                cancelMap.put("page_type", "reading");
                cancelMap.put("page_key", fragment.getBookIdString());
                cancelMap.put("page_name", fragment.getBookName());
                cancelMap.put("cli_res_type", "cancel");
                cancelMap.put("cli_res_id", String.valueOf(drmInfo.msgType));
                cancelMap.put("cli_res_name", "drm弹窗");
                BEvent.clickEvent(cancelMap, true, null);
            }

            // Uses the same rule as the no-network case: only an online serialized epub keeps the
            // reader open.
            if (!fragment.isOnlineBook() || !fragment.isSerializedEpub) {
                fragment.finish();
            }

            // TTS is stopped on every dismiss, with fee as the reason, even when the fragment was
            // just finished.
            TtsController.stopTts(BID.TTSStopBy.fee);
            // The menu bar is refreshed only when it exists and is visible.
            if (fragment.readMenuBar != null && fragment.readMenuBar.isShown()) {
                fragment.readMenuBar.refreshChapUI();
            }
        }
    }
}
