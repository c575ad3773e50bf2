package download;

import autobuy.ChapterDownloadManager;

/** The downloads an opening book waits for; cancel() stops them when the user gives up. */
public class BookOpenManager {
    private static final BookOpenManager INSTANCE = new BookOpenManager();

    public static BookOpenManager getInstance() {
        return INSTANCE;
    }

    public void cancel() {
        ChapterDownloadManager.getInstance().cancelAll();
    }
}
