package task;

/** A piece of background work that reports once through a TaskCallback. */
public abstract class Task implements Runnable {
    private TaskCallback mCallback;
    private TaskResult mResult;
    private volatile boolean mCanceled;

    public void setCallback(TaskCallback callback) {
        mCallback = callback;
    }

    public TaskResult getResult() {
        return mResult;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public void cancel() {
        mCanceled = true;
    }

    /** Does the work; returns the result (code 0 for success). */
    protected abstract TaskResult execute() throws Exception;

    @Override
    public void run() {
        TaskResult result;
        try {
            result = execute();
        } catch (Exception e) {
            result = new TaskResult(-1, e.getMessage(), null);
        }
        if (result == null) {
            result = new TaskResult(-1, null, null);
        }
        finish(result);
    }

    /** Ends the task with result from outside run() (for work done by other means). */
    public void finishWith(TaskResult result) {
        finish(result);
    }

    protected void finish(TaskResult result) {
        mResult = result;
        TaskCallback callback = mCallback;
        if (callback != null && !mCanceled) {
            callback.onFinish(this, result.isSuccess(), result.data);
        }
    }
}
