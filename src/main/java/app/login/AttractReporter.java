package app.login;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/** Records a share that may bring in new users (the params also go to the share-result url). */
public class AttractReporter {

    public static final String EVENT_SHARE_ATTRACT = "share_attract";

    public static void report(Map<String, String> params) {
        if (params == null) {
            return;
        }
        BEvent.event(EVENT_SHARE_ATTRACT, new HashMap<>(params));
    }
}
