package com.torbedor.iReader.app;

/**
 * State of the install-attribution report. The attribution SDK is not part of this build, so it
 * stays disabled unless a channel type was set.
 */
public class ReyunHelper {

    /** Attribution channel type of this install; 0 when none. */
    public static int channelType = 0;

    public static boolean isEnabled() {
        return channelType != 0;
    }

    public static void reset() {
        channelType = 0;
    }
}
