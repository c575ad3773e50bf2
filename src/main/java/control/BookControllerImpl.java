package control;

import book.ChapterBookController;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * A paid chapter book: every chapter past the free ones carries a fee.
 */
public class BookControllerImpl extends ChapterBookController {

    /** Chapters with an id up to this one are free. */
    protected int mFreeChapterCount;

    public BookControllerImpl(BookItem item) {
        super(item);
    }

    public void setFreeChapterCount(int count) {
        mFreeChapterCount = count;
    }

    /** Whether chapter chapterId (1-based) must be paid for before it is read. */
    public boolean isFeeChapter(int chapterId) {
        return chapterId > mFreeChapterCount && isChapterMissing(chapterId - 1);
    }
}
