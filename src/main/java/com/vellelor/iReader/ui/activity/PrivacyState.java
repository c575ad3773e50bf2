package com.vellelor.iReader.ui.activity;

/**
 * Whether the user has agreed to the privacy policy, so SDKs that collect data may start.
 */
public class PrivacyState {

    public static boolean isAllowed() {
        return ActivityUtil.isPrivacyAgreed();
    }
}
