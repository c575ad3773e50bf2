package book;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * A store book read online: a chapter is paid for when its file has been delivered.
 */
public class OnlineBook extends ChapterBookController {

    public OnlineBook(BookItem item) {
        super(item);
    }

    /** Whether chapter index (0-based) is paid for (its file is there). */
    public boolean isChapterPaid(int index) {
        return !isChapterMissing(index);
    }
}
