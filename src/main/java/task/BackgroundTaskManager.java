package task;

import android.content.Context;

import com.torbedor.iReader.threadpool.TaskDispatcher;

/**
 * Holds the background start of the shelf's tasks until it is committed, and runs it while the
 * app is in the foreground; a start left pending in the background runs on return or on the
 * next broadcast.
 */
public class BackgroundTaskManager {

    /** What runs when the committed start goes ahead; flag is the caller's "Y" or "N". */
    public interface StartCallback {
        void onStart(Context context, String flag);
    }

    private static final BackgroundTaskManager INSTANCE = new BackgroundTaskManager();

    private Context context;
    private StartCallback callback;
    private String flag;
    private boolean committed;
    private boolean foreground = true;

    public static BackgroundTaskManager getInstance() {
        return INSTANCE;
    }

    /** Sets the pending start; a later call replaces an earlier one not yet run. */
    public synchronized void start(Context context, StartCallback callback, String flag) {
        this.context = context;
        this.callback = callback;
        this.flag = flag;
    }

    public synchronized void commit() {
        committed = true;
        runPending();
    }

    public synchronized void onForeground() {
        foreground = true;
        runPending();
    }

    public synchronized void onBackground() {
        foreground = false;
    }

    public synchronized void handleBroadcast() {
        runPending();
    }

    private void runPending() {
        if (!committed || !foreground || callback == null) {
            return;
        }
        final Context ctx = context;
        final StartCallback cb = callback;
        final String f = flag;
        callback = null;
        context = null;
        committed = false;
        TaskDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                cb.onStart(ctx, f);
            }
        });
    }
}
