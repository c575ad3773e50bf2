package analytics;

import com.torbedor.iReader.adThird.SensorsDataHelper;

import org.json.JSONObject;

/** Shelf-side events, sent through the app's analytics (SensorsDataHelper). */
public class EventTracker {

    public static void track(String eventName, JSONObject properties) {
        SensorsDataHelper.trackEvent2(eventName, properties);
    }

    /** A book was put on the shelf; bookLoc is where, or null. */
    public static void trackJoinBookshelf(String bookId, boolean isUserAdd, String bookLoc) {
        SensorsDataHelper.trackJoinBookshelf(bookId, isUserAdd, bookLoc);
    }
}
