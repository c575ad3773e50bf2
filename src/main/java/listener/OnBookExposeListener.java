package listener;

import gold.task.BookListData;

/**
 * A recommended book came into view (for exposure tracking).
 */
public interface OnBookExposeListener {
    void onBookExpose(BookListData.BookItem2 book);
}
