package startup;

import android.content.Context;

import com.torbedor.iReader.DB.SPHelperTemp;

import task.BackgroundTaskManager;
import task.TaskPreference;

/**
 * The shelf's background start. flag "Y" marks an old user seen for the first time after an
 * update: the shelf's old-user window may show once, so the "first show" bit (0x02) of
 * oldUsrAndFirstShow is set beside the old-user bit (0x01) and the update task is recorded.
 */
public class ShelfStartCallback implements BackgroundTaskManager.StartCallback {

    @Override
    public void onStart(Context context, String flag) {
        if ("Y".equals(flag)) {
            int flags = SPHelperTemp.getInstance().getInt("oldUsrAndFirstShow", 0);
            SPHelperTemp.getInstance().setInt("oldUsrAndFirstShow", flags | 0x02);
            TaskPreference.getInstance().addTask("10oduf");
        }
    }
}
