package com.torbedor.iReader.app;

import android.net.Uri;
import android.text.TextUtils;

/** Launch-time flags shared between the start screen and the reports. */
public class AppFlags {
    /** The app was opened by an ad-delivery (RTA) deep link. */
    public static boolean fromRta;
    /** Skips the start screen's redirect to a pushed page. */
    public static boolean skipRedirect;
    public static boolean enableDJAd = true;
    /** Launch time reported as "launch_time_new"; 0 until measured. */
    public static long launchTimeNew;
    /** Text experiment group reported as "txtAB"; empty when not assigned. */
    public static String txtAb = "";

    private static RtaTask sRtaTask;

    /** Reads the ad-delivery parameters of a launch link. */
    public static class RtaTask {
        public String bookId;
        public String chapterId;
        public String channel;

        public void handleUri(Uri uri) {
            if (uri == null) {
                return;
            }
            try {
                bookId = uri.getQueryParameter("bookId");
                chapterId = uri.getQueryParameter("chapterId");
                channel = uri.getQueryParameter("channel");
            } catch (Throwable e) {
                return;
            }
            if (!TextUtils.isEmpty(bookId)) {
                fromRta = true;
            }
        }
    }

    public static RtaTask createRtaTask() {
        sRtaTask = new RtaTask();
        return sRtaTask;
    }

    public static RtaTask getRtaTask() {
        return sRtaTask;
    }
}
