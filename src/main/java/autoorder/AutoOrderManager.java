package autoorder;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.tools.FILE;

/**
 * The reading screen's view of an order made on the order screen: whether it went through, the
 * book file it brought, and the books' auto-order switches (kept by FeeManager).
 */
public class AutoOrderManager {
    private static final String KEY_AUTO_ORDER = "fee_auto_order_";
    private static final AutoOrderManager INSTANCE = new AutoOrderManager();
    private volatile boolean mRefreshPending;

    public static AutoOrderManager getInstance() {
        return INSTANCE;
    }

    public void setAutoBuy(int bookId, boolean autoBuy) {
        FeeManager.getInstance().setAutoOrder(bookId, autoBuy);
    }

    public static void saveAutoBuy(int bookId, boolean autoBuy) {
        FeeManager.setAutoBuy(bookId, autoBuy);
    }

    /** True when an auto-order switch was ever saved for the book. */
    public boolean contains(int bookId) {
        String key = KEY_AUTO_ORDER + bookId;
        SPHelper sp = SPHelper.getInstance();
        return sp.getBoolean(key, true) == sp.getBoolean(key, false);
    }

    public boolean isAutoOrder(int bookId) {
        return SPHelper.getInstance().getBoolean(KEY_AUTO_ORDER + bookId, false);
    }

    /** The last order switched auto-order on. */
    public boolean isAutoOrder() {
        return FeeManager.getInstance().isAutoOrder();
    }

    public boolean isRefreshPending() {
        return mRefreshPending;
    }

    public void setRefreshPending(boolean pending) {
        mRefreshPending = pending;
    }

    /** An order has results the reading screen has not applied yet. */
    public boolean isOrderSucceeded() {
        return FeeManager.getInstance().hasPendingState();
    }

    /** The book file the order brought is fully on disk. */
    public boolean isDownloadReady() {
        FeeManager fee = FeeManager.getInstance();
        return !fee.isBookDownloading() && fee.getBookPath() != null && FILE.isExist(fee.getBookPath());
    }

    public String getFilePath() {
        return FeeManager.getInstance().getBookPath();
    }

    public String getDownloadUrl() {
        return FeeManager.getInstance().getDownloadUrl();
    }

    public void clear() {
        FeeManager.getInstance().clearPendingState();
    }

    /** The order's results were applied: back to no order. */
    public void finishOrder() {
        FeeManager.getInstance().clearPendingState();
        FeeManager.getInstance().reset();
    }
}
