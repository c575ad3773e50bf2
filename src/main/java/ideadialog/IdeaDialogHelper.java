package ideadialog;

import android.app.Activity;

/** Opens the idea dialog: the task builds and shows it on the screen's thread. */
public class IdeaDialogHelper {

    public static void show(Activity activity, Runnable dialogTask) {
        if (activity == null || activity.isFinishing() || dialogTask == null) {
            return;
        }
        activity.runOnUiThread(dialogTask);
    }
}
