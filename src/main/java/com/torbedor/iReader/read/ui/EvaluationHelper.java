package com.torbedor.iReader.read.ui;

/**
 * Timing of the app rating request: a request is posted with its time and is only acted on while
 * still fresh, so a screen that comes back much later does not pop the dialog.
 */
public class EvaluationHelper {

    /** How long a posted request stays valid, in ms. */
    public static final long REQUEST_VALID_MS = 5000;

    /** True when the request posted at postedAt (ms) is still fresh. */
    public static boolean isEvaluationDue(Long postedAt) {
        return postedAt != null && System.currentTimeMillis() - postedAt <= REQUEST_VALID_MS;
    }

    public static boolean isEvaluationPending(Long postedAt) {
        return isEvaluationDue(postedAt);
    }
}
