package app.ad;

import android.app.Activity;

/** Login results of screens opened for the cloud shelf. */
public class AdStatusTracker {

    /** The cloud shelf opened the login: it reads a plain OK result. */
    public static void onCloudLogin(Activity activity) {
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
        }
    }
}
