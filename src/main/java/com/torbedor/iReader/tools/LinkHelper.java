package com.torbedor.iReader.tools;

import android.app.Activity;
import android.text.TextUtils;

import com.torbedor.iReader.Entrance.EntranceRouter;

/** Opens a link of a push or notice inside the app. */
public class LinkHelper {

    public static void openLink(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        EntranceRouter.openLink(activity, url);
    }
}
