/*
 * load finishes at once if the shared package file already exists; otherwise it downloads the
 * package into that path with an HttpChannel. finish clears SerialEpubHelper's preparing flag and
 * posts task.finishWith to the main thread. cancel stops and forgets the channel without calling
 * finish, so a cancelled load never reaches its callback.
 */
package serial;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.io.File;

import task.Task;
import task.TaskCallback;
import task.TaskResult;

/** Downloads the shared resource package of serialized epub books; the callback runs on the main thread. */
public class SerialEpubLoader {
    public static final String URL_PUBLIC_RES = URL.URL_BASE + "/api/epub/res/public";

    private static final SerialEpubLoader INSTANCE = new SerialEpubLoader();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private HttpChannel mChannel;

    public static SerialEpubLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized with cancel, so mChannel is not replaced while it is being cancelled.
     */
    public synchronized void load(final TaskCallback callback) {
        final String path = SerialEpubHelper.getPublicResPath();
        final Task task = new Task() {
            @Override
            protected TaskResult execute() {
                return null;
            }
        };
        task.setCallback(callback);
        // The file is already present: result code 0 with the path, and no network call.
        if (FILE.isExist(path)) {
            finish(task, new TaskResult(0, null, path));
            return;
        }
        // The parent directory is created so the download can write its target path.
        new File(path).getParentFile().mkdirs();
        mChannel = new HttpChannel(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                // A written file gives code 0 with the path. An error gives -1 with the error text
                // and no path. Other event types are ignored.
                if (type == HttpEvent.EVENT_FILE) {
                    finish(task, new TaskResult(0, null, path));
                } else if (type == HttpEvent.EVENT_ERROR) {
                    finish(task, new TaskResult(-1, data == null ? null : data.toString(), null));
                }
            }
        });
        mChannel.downloadFile(URL.appendURLParam(URL_PUBLIC_RES), path);
    }

    public synchronized void cancel() {
        if (mChannel != null) {
            mChannel.cancel();
            mChannel = null;
        }
    }

    private void finish(final Task task, final TaskResult result) {
        // Clearing the flag first means that after a failure needsPrepare is true again (the file
        // is still missing), which allows a retry.
        SerialEpubHelper.getInstance().onPrepared();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                task.finishWith(result);
            }
        });
    }
}
