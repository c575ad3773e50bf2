package worker;

/**
 * A named background thread for one start-up job.
 */
public class TaskThread extends Thread {

    public TaskThread(Runnable task) {
        super(task, "TaskThread");
    }

    public TaskThread(Runnable task, String name) {
        super(task, name);
    }
}
