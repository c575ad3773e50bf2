/*
 * Passes checking for, showing and querying the app update prompt straight to SoftUpdateHelper; it
 * keeps no state of its own.
 */
package update;

import android.app.Activity;

import com.torbedor.iReader.core.softUpdate.SoftUpdateHelper;

/**
 * 插件侧使用的升级入口，转给 SoftUpdateHelper。
 */
public class UpdateManager {

    public static boolean isUpdateShowing() {
        return SoftUpdateHelper.isUpdateShowing();
    }

    public static void checkUpdate() {
        SoftUpdateHelper.checkUpdate();
    }

    public static void showUpdate(Activity activity) {
        SoftUpdateHelper.showUpdate(activity);
    }
}
