package task;

/** Keeps the id of the reading task (gold task) running now; 0 when none. */
public class TaskManager {
    private static final TaskManager INSTANCE = new TaskManager();
    private volatile int mTaskId;

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public void setTaskId(int taskId) {
        mTaskId = taskId;
    }
}
