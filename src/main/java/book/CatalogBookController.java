package book;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * A chapter book with a catalog from the store, which says whether the book is finished.
 */
public class CatalogBookController extends ChapterBookController {

    public CatalogBookController(BookItem item) {
        super(item);
    }

    /** Whether the author has finished the book. */
    public boolean isBookOver() {
        return mBookItem != null && mBookItem.mBookOverStatus == 1;
    }
}
