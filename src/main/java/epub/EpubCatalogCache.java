package epub;

import app.epub.ChapDownloadData;

import java.util.HashMap;
import java.util.Map;

/** Which reading screen hears the chapter downloads of each epub book. */
public class EpubCatalogCache {

    /** Cancelling the licence dialog: the answer of the request under way is dropped by the screen. */
    public static class CancelListener implements com.torbedor.iReader.app.APP.OnCancelListener {
        @Override
        public void onCancel(Object obj) {
        }
    }

    private static final EpubCatalogCache INSTANCE = new EpubCatalogCache();
    private final Map<String, ChapDownloadData.DownloadProgressListener> mListeners = new HashMap<>();

    public static EpubCatalogCache getInstance() {
        return INSTANCE;
    }

    /** listener null unbinds the book. */
    public synchronized void bindBook(String bookId, ChapDownloadData.DownloadProgressListener listener) {
        if (listener == null) {
            mListeners.remove(bookId);
        } else {
            mListeners.put(bookId, listener);
        }
    }

    public synchronized ChapDownloadData.DownloadProgressListener getListener(String bookId) {
        return mListeners.get(bookId);
    }
}
