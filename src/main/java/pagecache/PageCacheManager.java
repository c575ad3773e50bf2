package pagecache;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

/**
 * Keeps the layout core's chapter-end pages (comments, footers) of one book in step: when the
 * chapter being read or the page key (theme, layout) changes, the core lays those pages out again.
 */
public class PageCacheManager {

    private final String bookId;
    private LayoutCore core;
    private String key;
    private int chapterId = -1;
    private boolean prepared;

    public PageCacheManager(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public void prepare() {
        prepared = true;
    }

    public void attachLayoutCore(LayoutCore core) {
        this.core = core;
    }

    /** The reader moved to chapterId. */
    public void loadChapter(int chapterId) {
        if (this.chapterId == chapterId) {
            return;
        }
        this.chapterId = chapterId;
        refresh();
    }

    /** The pages depend on key (e.g. theme); a new key lays them out again. */
    public void setKey(String key) {
        if (key == null ? this.key == null : key.equals(this.key)) {
            return;
        }
        this.key = key;
        refresh();
    }

    /** Has the core lay out the chapter-end pages again. */
    public void refresh() {
        if (prepared && core != null && core.isBookOpened()) {
            core.reloadChapterPatchItem(false);
        }
    }

    public void reset() {
        key = null;
        chapterId = -1;
        prepared = false;
    }
}
