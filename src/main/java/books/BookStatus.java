package books;

import java.util.HashSet;
import java.util.Set;

/** Books the server marked free to read, so their chapters never ask for payment. */
public class BookStatus {
    private static final Set<Integer> FREE_BOOKS = new HashSet<>();

    public static synchronized boolean isFreeBook(int bookId) {
        return FREE_BOOKS.contains(bookId);
    }

    public static synchronized void setFreeBook(int bookId, boolean free) {
        if (free) {
            FREE_BOOKS.add(bookId);
        } else {
            FREE_BOOKS.remove(bookId);
        }
    }
}
