package com.torbedor.analytics.util;

/** Stand-in for the Sensors Analytics SDK's time helper, which is not available here: no zone offset is given. */
public class TimeUtils {

    public static Integer getZoneOffset() {
        return null;
    }
}
