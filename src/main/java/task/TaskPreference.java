package task;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The one-time tasks the app has queued, kept by id in SPHelper: addTask records an id,
 * getTask returns what was recorded for it ("" when none).
 */
public class TaskPreference {

    private static final String PREFIX = "task_pref_";
    private static final TaskPreference INSTANCE = new TaskPreference();

    public static TaskPreference getInstance() {
        return INSTANCE;
    }

    public void addTask(String taskId) {
        SPHelper.getInstance().setString(PREFIX + taskId, String.valueOf(System.currentTimeMillis()));
    }

    public String getTask(String taskId) {
        return SPHelper.getInstance().getString(PREFIX + taskId, "");
    }

    public void removeTask(String taskId) {
        SPHelper.getInstance().removeKey(PREFIX + taskId);
    }
}
