package report;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports problems and states as behaviour events, named after their report field.
 */
public class ReportHelper {

    private static final String EVENT_SHELF = "report_shelf";

    /** field is a report field, e.g. ReportField.OPEN_BOOK; its text names the event. */
    public static void report(Object field, Map<String, String> params) {
        if (field == null) {
            return;
        }
        BEvent.event(String.valueOf(field), params == null ? new HashMap<String, String>() : params);
    }

    /** The shelf was shown; params may be null. */
    public static void reportShelf(Map<String, String> params) {
        BEvent.event(EVENT_SHELF, params == null ? new HashMap<String, String>() : params);
    }
}
