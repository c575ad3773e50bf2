package task;

/** Told once when a task ends; override the form that suits. */
public interface TaskCallback {

    default void onFinish(Task task, boolean success, Object result) {
        onTaskFinish(task == null ? null : task.getResult(), success, result);
    }

    default void onTaskFinish(TaskResult taskResult, boolean success, Object data) {
    }
}
