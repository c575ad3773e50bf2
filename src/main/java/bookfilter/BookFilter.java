/*
 * Keeps a process-wide set of book ids behind a synchronized wrapper, so any thread may add,
 * remove or test ids; adding an id twice leaves one entry.
 */
package bookfilter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Book ids whose shelf updates are ignored (e.g. being deleted). */
public class BookFilter {

    private static final Set<Integer> FILTERED = Collections.synchronizedSet(new HashSet<Integer>());

    public static void add(int bookId) {
        FILTERED.add(bookId);
    }

    public static void remove(int bookId) {
        FILTERED.remove(bookId);
    }

    public static boolean isFiltered(int bookId) {
        return FILTERED.contains(bookId);
    }
}
