package order;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.fee.FeeOrder;

import drm.DrmCallback;

/**
 * Orders paid chapters for the reader: an order carries its order page (book and chapter) and
 * opens the fee (order) screen of the reader; the callback hears what that screen returns.
 */
public class OrderManager {

    /** Message of the reading screen that opens the fee screen. */
    private static final int MSG_SHOW_FEE = 600;

    private static final OrderManager INSTANCE = new OrderManager();

    private DrmCallback mPending;

    /** Cancel handler of the order progress dialog: drops the order under way. */
    public abstract static class OrderListener implements APP.OnCancelListener {
        @Override
        public void onCancel(Object param) {
            OrderManager.getInstance().cancel();
        }
    }

    public static OrderManager getInstance() {
        return INSTANCE;
    }

    /**
     * Orders one chapter.
     *
     * @param autoOrder whether the order comes from the book's auto-buy switch
     */
    public void orderChapter(final int bookId, final int chapterId, final DrmCallback callback, boolean autoOrder) {
        mPending = callback;
        FeeManager.getInstance().setCurrentOrder(new FeeOrder(bookId, 0,
                URL.URL_PACKORDER + "&bid=" + bookId + "&cid=" + chapterId));
        APP.sendEmptyMessage(MSG_SHOW_FEE);
    }

    /** The fee screen (request 4096) returned: paid or not; the order under way hears it. */
    public void onFeeResult(boolean paid) {
        DrmCallback callback = mPending;
        cancel();
        if (callback != null) {
            callback.onResult(null, paid, null);
        }
    }

    /** Drops the order under way; its callback is not called. */
    public void cancel() {
        mPending = null;
        FeeManager.getInstance().reset();
    }
}
