package download;

import com.torbedor.iReader.core.fee.FeeManager;

/**
 * Same as com.torbedor.iReader.core.fee.FeeManager (book downloads after an order and the
 * per-book auto-order switch); saveAutoOrder keeps the auto-buy switch of a book.
 */
public class DownloadTaskManager extends FeeManager {

    public static void saveAutoOrder(int bookId, boolean autoOrder) {
        FeeManager.setAutoBuy(bookId, autoOrder);
    }
}
