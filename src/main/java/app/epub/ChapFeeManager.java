package app.epub;

import autobuy.ChapterDownloadManager;
import download.DownloadCallback;
import download.DownloadResult;
import drm.DrmCallback;
import drm.DrmTask;
import order.OrderManager;
import xa.ChapterFeeCallback;
import xa.ChapterFeeResult;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;

/**
 * Gets chapters of serialized epub books that may have to be paid first: the chapter is
 * downloaded; when the server says it must be bought, the order goes through OrderManager (the
 * order screen), and the callback hears whether the chapter came.
 */
public class ChapFeeManager {

    /** Cancelling the waiting dialog stops the chapter downloads under way. */
    public static class ProgressCancelListener implements APP.OnCancelListener {
        @Override
        public void onCancel(Object data) {
            ChapterDownloadManager.getInstance().cancelAll();
            OrderManager.getInstance().cancel();
        }
    }

    private static final ChapFeeManager INSTANCE = new ChapFeeManager();

    public static ChapFeeManager getInstance() {
        return INSTANCE;
    }

    /** Downloads chapter (1-based) of bookId; preload fetches it ahead without asking to pay. */
    public void downloadChapter(final int bookId, final int chapter, final ChapterFeeCallback callback, final boolean preload) {
        final ChapterFeeResult result = new ChapterFeeResult(bookId, chapter);
        ChapterDownloadManager.getInstance().downloadChapter(bookId, chapter, preload, new DownloadCallback() {
            @Override
            public void update(DownloadResult downloadResult, boolean success, Object data) {
                if (success || data == null || preload) {
                    // downloaded, or failed for another reason than the price
                    if (callback != null) {
                        callback.onTaskFinish(result, success, data);
                    }
                    return;
                }
                // the server wants the chapter bought: order it, then fetch it again
                OrderManager.getInstance().orderChapter(bookId, chapter, new DrmCallback() {
                    @Override
                    public void onResult(DrmTask task, boolean bought, Object reason) {
                        if (bought) {
                            downloadChapter(bookId, chapter, callback, false);
                        } else if (callback != null) {
                            callback.onTaskFinish(result, false, reason);
                        }
                    }
                }, false);
            }
        }, null);
    }

    /**
     * Downloads a pack of chapters (info: the range) from url. The pack is sold: it is ordered
     * first, and payListener hears whether it was bought; progress hears the download after that.
     */
    public void downloadChapPack(int type, final String url, final ChapPackFeeInfo info,
                                 final ChapDownloadData.DownloadProgressListener progress,
                                 final ChapDownloadData.Listener payListener) {
        if (info == null) {
            return;
        }
        OrderManager.getInstance().orderChapter(info.bookId, info.startIndex, new DrmCallback() {
            @Override
            public void onResult(DrmTask task, boolean bought, Object reason) {
                if (payListener != null) {
                    payListener.onFinish(bought);
                }
                if (!bought && progress != null) {
                    progress.onEventProgress(new ChapDownloadData.DownloadEvent(info.startIndex, info.endIndex, info.startIndex), false);
                }
            }
        }, false);
    }
}
