/*
 * Reads ad test IDs and keys from the AppId test-tool settings, returning a value only while that
 * entry is enabled; otherwise, or if reading throws anything at all, each getter returns null.
 */
package com.torbedor.iReader.adThird;

import com.cy.library.test_tools.dialog.appid.AppId;

public class AdTestIds {
    public static String getFlTestId() {
        try {
            if (AppId.FL.isEnable) {
                return AppId.FL.testId;
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    public static String getSigmobTestId() {
        try {
            if (AppId.Sigmob.isEnable) {
                return AppId.Sigmob.testId;
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Gated by the same Sigmob flag as getSigmobTestId.
     */
    public static String getSigmobTestKey() {
        try {
            if (AppId.Sigmob.isEnable) {
                return AppId.Sigmob.testKey;
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

}
