package com.android.internal.util;

import android.content.Context;

/**
 * Stand-in for the SharedPreferences anti-blocking hook library, which is not available here: work()
 * installs nothing, so SharedPreferences keep their normal behaviour.
 */
public class SpBlockedOpt {

    public static Builder builder(Context context) {
        return new Builder();
    }

    public void work() {
    }

    public static class Builder {
        public SpBlockedOpt build() {
            return new SpBlockedOpt();
        }
    }
}
