package order;

import drm.DrmCallback;
import drm.DrmTask;

/**
 * One order of a chapter of a book, run through OrderManager (which opens the fee screen; no
 * payment service here, so the chapter stays unpaid). The callback hears the result once.
 */
public class OrderTask {
    public final int bookId;
    public final int chapterId;
    public final boolean autoOrder;
    private final OrderCallback callback;

    public OrderTask(int bookId, int chapterId, OrderCallback callback, boolean autoOrder) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.callback = callback;
        this.autoOrder = autoOrder;
    }

    public void start() {
        OrderManager.getInstance().orderChapter(bookId, chapterId, new DrmCallback() {
            @Override
            public void onResult(DrmTask task, boolean success, Object data) {
                if (callback != null) {
                    callback.update(OrderTask.this, success, data);
                }
            }
        }, autoOrder);
    }

    public void cancel() {
        OrderManager.getInstance().cancel();
    }
}
