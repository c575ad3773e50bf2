package analytics;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/** Counts books added to the shelf from the reading page. */
public class ShelfEventTracker {
    public static final String EVENT_ADD_SHELF = "reading_add_shelf";

    public static void track() {
        BEvent.event(EVENT_ADD_SHELF);
    }
}
