package epub;

import app.epub.ChapDownloadData;

/** Keeps the chapter-download listener of a book when the reading screen comes back. */
public class ChapDownloadManager {
    private static final ChapDownloadManager INSTANCE = new ChapDownloadManager();

    public static ChapDownloadManager getInstance() {
        return INSTANCE;
    }

    /** Downloads of bookId report to listener from now on. */
    public void saveState(String bookId, ChapDownloadData.DownloadProgressListener listener) {
        EpubCatalogCache.getInstance().bindBook(bookId, listener);
    }
}
