package epub;

import com.torbedor.iReader.app.APP;

import drm.DrmRequestCallback;
import drm.DrmRequest;
import task.Task;
import task.TaskCallback;
import task.TaskResult;

/** Entry of the epub books' licence requests, reported as tasks. */
public class EpubManager {

    /** Cancelling the waiting dialog drops the answer of the request under way. */
    public static class CancelListener implements APP.OnCancelListener {
        @Override
        public void onCancel(Object obj) {
            getInstance().mCanceled = true;
        }
    }

    private static final EpubManager INSTANCE = new EpubManager();
    private volatile boolean mCanceled;

    public static EpubManager getInstance() {
        return INSTANCE;
    }

    /** Requests the token of chapter chapterId; callback hears the end unless it was cancelled. */
    public void requestToken(int bookId, int chapterId, final TaskCallback callback, boolean forceRefresh) {
        mCanceled = false;
        final Task task = new Task() {
            @Override
            protected TaskResult execute() {
                return null;
            }
        };
        task.setCallback(callback);
        DrmTokenManager.getInstance().request(new DrmTokenRequest(bookId, chapterId, forceRefresh), new DrmRequestCallback() {
            @Override
            public void onResult(DrmRequest request, boolean success, Object result) {
                if (mCanceled) {
                    return;
                }
                task.finishWith(new TaskResult(success ? 0 : -1, null, result));
            }
        });
    }
}
