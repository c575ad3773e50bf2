package app.reader.chapter;

import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookModel;
import com.torbedor.iReader.tools.FILE;

/**
 * Gets the chapters of an online book onto the device. This base serves chapters already
 * downloaded; subclasses fetch the missing ones for their format.
 */
abstract class ChapterLoader {

    /** Hears how a chapter load ended. */
    public interface ChapterListener {
        void onChapterLoaded(int bookId, int chapter);

        void onChapterFailed(int errorCode, String errorMessage, Object data);

        /** A preload ahead of the reader finished. */
        void onPreloaded();
    }

    protected final BookModel book;
    protected Book_Property bookProperty;
    protected ChapterListener listener;

    ChapterLoader(BookModel book) {
        this.book = book;
        this.bookProperty = book == null ? null : book.getBookProperty();
    }

    /** Downloads the whole book as one file; formats sold by chapter do nothing. */
    public void downloadEpub(int bookType, String fileName) {
    }

    /** Loads chapter of bookId; a chapter already on the device is reported loaded at once. */
    public void loadChapter(int bookId, int chapter, boolean preload, ChapterListener listener) {
        this.listener = listener;
        if (listener == null) {
            return;
        }
        if (FILE.isExist(PATH.getChapPathName(bookId, chapter))) {
            listener.onChapterLoaded(bookId, chapter);
        } else if (!preload) {
            listener.onChapterFailed(-1, "", null);
        }
    }

    /** Fetches the chapters after chapter ahead of the reader. */
    public void prefetchChapters(int bookId, int chapter) {
    }

    /** Called when the reader comes back to the front: pending results are applied. */
    void refresh() {
        if (book != null && bookProperty == null) {
            bookProperty = book.getBookProperty();
        }
    }
}
