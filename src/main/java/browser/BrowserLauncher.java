package browser;

import android.app.Activity;

import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.app.APP;

/**
 * Opens a web address from the reader in the app's own web page.
 */
public class BrowserLauncher {

    public static void open(Activity activity, String url) {
        EntranceRouter.openUrl(activity, url);
    }

    public static void open(Activity activity, String url, boolean anim, boolean newActivity) {
        EntranceRouter.openUrl(activity, url, anim, newActivity);
    }

    public static void openUrl(Activity activity, String url, boolean anim, boolean newActivity) {
        EntranceRouter.openUrl(activity, url, anim, newActivity);
    }

    /** Opens url from the current activity; title is not shown. */
    public static void open(String url, String title) {
        EntranceRouter.openUrl(APP.getCurrActivity(), url);
    }
}
