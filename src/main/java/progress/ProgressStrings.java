package progress;

import com.torbedor.iReader.app.APP;

/** Texts of the progress dialogs of the reading screen. */
public class ProgressStrings {
    public static String loadingText = APP.getString("dealing_tip", "");
}
