package com.torbedor.iReader.Platform.Collection.behavior;

import com.vellelor.iReader.ui.activity.ActivityUtil;

/** Starts behaviour upload at app init when the user agreed to the privacy terms earlier. */
public class BehaviorInitializer {

    public static void init() {
        if (ActivityUtil.isPrivacyAgreed()) {
            BEvent.setUploadEnabled(true);
        }
    }
}
