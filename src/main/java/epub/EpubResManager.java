/*
 * Downloads a ResDownloadTask's file from its URL to its resPath. It finishes the task on the main
 * thread with either the saved path or the error text. Other HTTP event types are ignored, so the
 * task ends exactly once, on either a file or an error event.
 */
package epub;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.io.File;

import task.TaskCallback;
import task.TaskResult;

/** Downloads resource packages of epub books; callbacks run on the main thread. */
public class EpubResManager {
    private static final EpubResManager INSTANCE = new EpubResManager();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static EpubResManager getInstance() {
        return INSTANCE;
    }

    public void download(final ResDownloadTask task, TaskCallback callback) {
        // The callback is set before the request starts, so it is in place for finishWith
        // whichever way the download ends.
        task.setCallback(callback);
        File parent = new File(task.resPath).getParentFile();
        // Missing parent folders are created first so that downloadFile can write to resPath. A
        // path with no parent skips this step.
        if (parent != null) {
            parent.mkdirs();
        }
        HttpChannel channel = new HttpChannel(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                final TaskResult result;
                if (type == HttpEvent.EVENT_FILE) {
                    // On success the result holds the local path with code 0.
                    result = new TaskResult(0, null, task.resPath);
                } else if (type == HttpEvent.EVENT_ERROR) {
                    // An error gives code -1, and the error data as the message when there is
                    // some.
                    result = new TaskResult(-1, data == null ? null : data.toString(), null);
                } else {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.finishWith(result);
                    }
                });
            }
        });
        channel.downloadFile(URL.appendURLParam(task.url), task.resPath);
    }
}
