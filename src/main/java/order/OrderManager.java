package order;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.fee.FeeManager;

import drm.DrmCallback;

/**
 * Orders paid chapters for the reader. Payment is not available here: an order opens the fee
 * (order) screen of the reader and the chapter stays unpaid, which the callback is told.
 */
public class OrderManager {

    /** Message of the reading screen that opens the fee screen. */
    private static final int MSG_SHOW_FEE = 600;

    private static final OrderManager INSTANCE = new OrderManager();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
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
        APP.sendEmptyMessage(MSG_SHOW_FEE);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPending != callback) {
                    return;
                }
                mPending = null;
                if (callback != null) {
                    // no payment service: the chapter is not bought
                    callback.onResult(null, false, null);
                }
            }
        });
    }

    /** Drops the order under way; its callback is not called. */
    public void cancel() {
        mPending = null;
        FeeManager.getInstance().reset();
    }
}
