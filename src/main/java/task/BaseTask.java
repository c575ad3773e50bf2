package task;

/**
 * A unit of background work with a life cycle: execute, pause, resume, cancel, finish. The
 * public steps change the state and call the matching on* hook, which subclasses extend; a
 * listener hears when the task has finished.
 */
public abstract class BaseTask implements Cloneable {

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_CANCELED = 4;

    /** Told once when the task finishes (successfully or not). */
    public interface TaskListener {
        void onTaskFinish(BaseTask task, boolean success, Object result);
    }

    protected volatile int state = STATE_IDLE;
    protected TaskListener listener;

    public void setTaskListener(TaskListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public boolean isRunning() {
        return state == STATE_RUNNING;
    }

    public boolean isFinished() {
        return state == STATE_FINISHED || state == STATE_CANCELED;
    }

    public void execute() {
        if (state == STATE_RUNNING) {
            return;
        }
        state = STATE_RUNNING;
        onExecute();
    }

    public void pause() {
        if (state != STATE_RUNNING) {
            return;
        }
        state = STATE_PAUSED;
        onPause();
    }

    public void resume() {
        if (state != STATE_PAUSED) {
            return;
        }
        state = STATE_RUNNING;
        onResume();
    }

    public void cancel() {
        if (isFinished()) {
            return;
        }
        state = STATE_CANCELED;
        onCancel();
    }

    /** Stops the work without finishing the task (see finish). */
    public void stop() {
        beforeFinish();
    }

    /** Ends the task with its outcome. */
    public void finish(boolean success, Object result) {
        beforeFinish();
        onFinish(success, result);
    }

    /** The work has started (or starts again after a cancel). */
    protected void onExecute() {
    }

    protected void onPause() {
    }

    protected void onResume() {
    }

    protected void onCancel() {
    }

    /** Last step before the outcome is told: running work stops here. */
    protected void beforeFinish() {
        if (state == STATE_RUNNING || state == STATE_PAUSED) {
            state = STATE_IDLE;
        }
    }

    protected void onFinish(boolean success, Object result) {
        if (state == STATE_FINISHED) {
            return;
        }
        state = STATE_FINISHED;
        if (listener != null) {
            listener.onTaskFinish(this, success, result);
        }
    }

    @Override
    protected BaseTask clone() throws CloneNotSupportedException {
        BaseTask copy = (BaseTask) super.clone();
        copy.state = STATE_IDLE;
        return copy;
    }
}
