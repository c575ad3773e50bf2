/*
 * Hands an existing local file to whichever installed app accepts a view intent for any
 * application type, and shows a toast if starting that app throws.
 */
package com.torbedor.iReader.office;

import android.content.Intent;
import android.net.Uri;

import com.torbedor.iReader.app.APP;

import java.io.File;

/** Opens an office document with an app of the device. */
public class OfficeOpener {

    public static void open(String path, int source) {
        if (path == null || !new File(path).exists()) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/*");
            // Needed because the start goes through the application context, which has no task of
            // its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            APP.getAppContext().startActivity(intent);
        } catch (Exception e) {
            APP.showToast("No app to open this file");
        }
    }
}
