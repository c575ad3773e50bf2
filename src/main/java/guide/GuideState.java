package guide;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.Device;

/** Start-up guide state: whether this start is the first of a new app version. */
public class GuideState {

    public static final String KEY_VERSION = "iReader_version";
    public static final String KEY_SELECT_GUIDE_SHOWN = "select_guide_shown_time";

    public static boolean isVersionChanged() {
        return !SPHelper.getInstance().getString(KEY_VERSION, "").equals(Device.APP_UPDATE_VERSION);
    }

    public static void onSelectGuideShown() {
        SPHelper.getInstance().setLong(KEY_SELECT_GUIDE_SHOWN, System.currentTimeMillis());
    }
}
