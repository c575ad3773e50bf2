/*
 * Singleton that sends one behaviour event, book_first_open, with the book id as given. report
 * itself does not check whether this is the first open.
 */
package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/** Reports a book's first open. */
public class BookOpenReporter {

    private static final BookOpenReporter INSTANCE = new BookOpenReporter();

    public static BookOpenReporter getInstance() {
        return INSTANCE;
    }

    public void report(String bookId) {
        BEvent.event("book_first_open", bookId);
    }
}
