package app.params;

import android.os.Build;

/**
 * Build fingerprint of the system image (sent as "pbv").
 */
public class BuildVersionProvider {

    public static String getVersion() {
        return Build.VERSION.INCREMENTAL;
    }
}
