package epub.serialize.task;

import com.torbedor.iReader.app.APP;

import order.OrderCallback;
import order.OrderTask;

/** Starts chapter orders of serialized books and cancels the one under way. */
public class PreferenceStore {

    private static final PreferenceStore INSTANCE = new PreferenceStore();

    private OrderTask current;

    /** Cancel handler of the order progress dialog: drops the order under way. */
    public static class CancelListener implements APP.OnCancelListener {
        @Override
        public void onCancel(Object tag) {
            PreferenceStore.getInstance().cancelOrder();
        }
    }

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }

    /** Orders the chapter; autoOrder tells that the book's auto-buy switch asked for it. */
    public synchronized OrderTask requestOrder(int bookId, int chapterId, OrderCallback callback, boolean autoOrder) {
        current = new OrderTask(bookId, chapterId, callback, autoOrder);
        current.start();
        return current;
    }

    public synchronized void cancelOrder() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }
}
