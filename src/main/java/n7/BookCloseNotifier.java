/*
 * Keeps a static list of listeners and, on onClose, calls each of them with the closed book's id,
 * in the order they were added.
 */
package n7;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the listeners registered here that the reader closed a book. */
public class BookCloseNotifier {

    public interface Listener {
        void onBookClosed(int bookId);
    }

    /**
     * Copy-on-write means a listener may add or remove listeners during onClose; the loop runs
     * over the list as it was when the loop started.
     */
    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addListener(Listener listener) {
        // Null and duplicate listeners are ignored, so each listener is called once per close.
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(Listener listener) {
        LISTENERS.remove(listener);
    }

    public static void onClose(int bookId) {
        for (Listener listener : LISTENERS) {
            listener.onBookClosed(bookId);
        }
    }
}
