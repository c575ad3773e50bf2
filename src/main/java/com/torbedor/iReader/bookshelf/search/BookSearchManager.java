/*
 * Holds one shared, thread-safe set of book ids for the shelf search. Adding an id twice keeps one
 * copy, and removing an absent id changes nothing.
 */
package com.torbedor.iReader.bookshelf.search;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The shelf search's books, by id. */
public class BookSearchManager {

    private static final BookSearchManager INSTANCE = new BookSearchManager();

    public static BookSearchManager getInstance() {
        return INSTANCE;
    }

    private final Set<String> bookIds = Collections.synchronizedSet(new HashSet<String>());

    public void addBook(String bookId) {
        bookIds.add(bookId);
    }

    public void removeBook(String bookId) {
        bookIds.remove(bookId);
    }
}
