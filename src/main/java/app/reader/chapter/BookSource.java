package app.reader.chapter;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * The book open in the reader, as the reader's helpers (listening, menus, ad links) see it.
 */
public interface BookSource {

    BookItem getBookItem();

    /** Id of the chapter being read; 0 when the book has no online chapters. */
    default int getChapterId() {
        return 0;
    }

    /** The book is free to listen to without a trial limit. */
    default boolean isVip() {
        return false;
    }

    /** The book's format cannot be read in scroll mode. */
    default boolean isScrollUnsupported() {
        return false;
    }

    /** Scroll mode is turned off for this book. */
    default boolean isScrollRestricted() {
        return false;
    }

    /** The spoken-text mark moved; the page may need a redraw. */
    default void onTtsMarkChanged(int start, int end) {
    }
}
