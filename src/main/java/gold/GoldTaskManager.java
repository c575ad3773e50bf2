package gold;

import com.torbedor.iReader.task.gold2.bean.GoldTasknd;

import java.util.HashMap;
import java.util.Map;

/**
 * The coin tasks of the reading screen, by task type. Tasks are started from the list of types
 * the server offers; nothing is known until they are.
 */
public class GoldTaskManager {

    private static final GoldTaskManager INSTANCE = new GoldTaskManager();

    private final Map<Integer, GoldTasknd> mTasks = new HashMap<>();
    private Object mCallback;
    private String mStarted = "";

    public static GoldTaskManager getInstance() {
        return INSTANCE;
    }

    /** The task of this type, or null. */
    public synchronized GoldTasknd getTask(int type) {
        return mTasks.get(type);
    }

    /** Starts the tasks of the types listed (comma separated); callback is told of progress. */
    public synchronized void startTasks(String types, Object callback) {
        mStarted = types == null ? "" : types;
        mCallback = callback;
    }

    public synchronized void cancelTask() {
        mStarted = "";
        mTasks.clear();
    }

    public synchronized void clearCallback() {
        mCallback = null;
    }
}
