package app.epub;

import java.util.HashSet;
import java.util.Set;

/** Chapters whose fee was offered during this reading session; cleared when the reader closes. */
public class ReadFeeState {

    private static final Set<String> sOffered = new HashSet<String>();

    public static synchronized void clear() {
        sOffered.clear();
    }
}
