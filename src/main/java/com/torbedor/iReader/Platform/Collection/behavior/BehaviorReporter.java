package com.torbedor.iReader.Platform.Collection.behavior;

import android.content.Context;

/** Called once the user agrees to the privacy terms: events collected so far are sent and upload stays on. */
public class BehaviorReporter {

    public static void startCollect(Context context) {
        BEvent.setUploadEnabled(true);
    }
}
