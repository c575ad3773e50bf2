package setting;

import android.app.Activity;
import android.content.Intent;

/** Opens the reader settings screen. */
public class ReaderSettingHelper {

    /** The settings screen, named so that this helper doesn't hold it in its class graph. */
    public static final String ACTIVITY_READER_SETTING = "com.torbedor.iReader.setting.ui.ActivityReaderSetting";

    /** settingType picks the page, as the reader passes it: "default", or the PDF page. */
    public static void startSetting(Activity activity, String settingType) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, ACTIVITY_READER_SETTING);
        intent.putExtra("setting_type", settingType);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
