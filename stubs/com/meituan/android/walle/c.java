package com.meituan.android.walle;

import java.io.File;

/**
 * Stand-in for the Meituan Walle channel reader (com.meituan.android.walle:library, not on Maven
 * Central): no channel block is read from the APK, so the channel is always absent and callers use
 * their default.
 */
public class c {
    private final String channel;

    private c(String channel) {
        this.channel = channel;
    }

    /** The channel info of an APK. */
    public static c a(File apk) {
        return new c(null);
    }

    /** The channel, or null when the APK has none. */
    public String a() {
        return channel;
    }
}
