/*
 * Exposes a fixed compile-time flag, so isSpeed always returns true.
 */
package com.torbedor.iReader.tools;

public class MultiPackageUtil {

    private static final boolean IS_SPEED = true;

    public static boolean isSpeed() {
        return IS_SPEED;
    }
}
