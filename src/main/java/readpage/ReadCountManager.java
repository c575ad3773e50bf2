package readpage;

import java.util.HashMap;
import java.util.Map;

/**
 * Pages read per chapter while a book is open; let go when the reader closes.
 */
public class ReadCountManager {

    private static final Map<Integer, Integer> sCounts = new HashMap<>();

    public static synchronized void release() {
        sCounts.clear();
    }
}
