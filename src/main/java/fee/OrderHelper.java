package fee;

import com.torbedor.iReader.core.fee.FeeManager;

/**
 * The auto-buy switch of a book, as the reader sets it from an order: kept by FeeManager.
 */
public class OrderHelper {

    private static final OrderHelper INSTANCE = new OrderHelper();

    public static OrderHelper getInstance() {
        return INSTANCE;
    }

    /** Orders of the book go on by themselves from now on (also applied on the next refresh). */
    public void setAutoBuy(int bookId, boolean autoBuy) {
        FeeManager.getInstance().setAutoOrder(bookId, autoBuy);
    }

    /** Saves the book's auto-buy switch. */
    public static void saveAutoBuy(int bookId, boolean autoBuy) {
        FeeManager.setAutoBuy(bookId, autoBuy);
    }
}
