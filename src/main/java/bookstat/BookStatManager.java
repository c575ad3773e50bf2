/*
 * Sends one behaviour event per call, tagging the given extras with the book id.
 */
package bookstat;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/** Reports a book's reading state when the reader leaves it; extras may be null. */
public class BookStatManager {
    public static final String EVENT_BOOK_STAT = "read_book_stat";

    private static final BookStatManager INSTANCE = new BookStatManager();

    public static BookStatManager getInstance() {
        return INSTANCE;
    }

    public void update(String bookId, Map<String, String> extras) {
        if (bookId == null || bookId.isEmpty()) {
            return;
        }
        // Extras are copied so the caller's map is left untouched; book_id is put afterwards, so
        // it overrides any book_id key in extras.
        Map<String, String> params = extras == null ? new HashMap<String, String>() : new HashMap<>(extras);
        params.put("book_id", bookId);
        BEvent.event(EVENT_BOOK_STAT, params);
    }
}
