package listener;

import gold.task.BookListData;

/**
 * Click on a book: a book of a recommended book list, or a shelf book known only by its id.
 * Implementers override the form their views report; the other does nothing.
 */
public interface OnBookClickListener {

    default void onBookClick(BookListData.BookItem2 book) {
    }

    default void onBookClick(String bookId) {
    }
}
