package bookcore;

import book.ChapterBookController;

import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * A chapter book that sets up its chapter, fee and catalog state when it is opened.
 */
public class ChapterBookManager extends ChapterBookController {

    protected JNIEventCallback mEventCallback;
    protected boolean mChapterInfoReady;
    protected boolean mFeeInfoReady;

    public ChapterBookManager(BookItem item) {
        super(item);
    }

    /** Starts from the chapter saved in the book record. */
    public void initChapterInfo() {
        if (mBookItem != null && mBookItem.mCurChapIndex > 0 && (mPosition == null || mPosition.length() == 0)) {
            mPosition = chapterStart(mBookItem.mCurChapIndex);
        }
        mChapterInfoReady = true;
    }

    /** Chapters of this book carry no fee information until the store sends it. */
    public void initFeeInfo() {
        mFeeInfoReady = true;
    }

    /** Hands the chapter names to the layout core's catalog. */
    public void initCatalog() {
        if (mCore == null) {
            return;
        }
        mCore.clearCatalogList();
        mCore.addCatalogStart(getCatalogStartIndex(), getCatalogVersion());
        int count = mCore.getCatalogCount();
        for (int i = 0; i < count; i++) {
            mCore.addCatalogItem(mCore.getChapterNameByPosition(chapterStart(i)), 0, i, 0, false);
        }
        mCore.addCatalogOver();
    }

    public void setEventCallback(JNIEventCallback callback) {
        mEventCallback = callback;
        if (mCore != null) {
            mCore.setEventCallback(callback);
        }
    }
}
