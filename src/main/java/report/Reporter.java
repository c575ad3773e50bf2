package report;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Error reports of the reader (a book that failed to open...), sent as behaviour events under the report field.
 */
public class Reporter {

    public static void report(Object field, Map<String, String> params) {
        BEvent.event(String.valueOf(field), params == null ? new HashMap<String, String>() : params);
    }
}
