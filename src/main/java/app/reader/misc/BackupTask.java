/*
 * Adapts a FileTask so that its events reach a BackupCallback. The callback is read each time an
 * event fires, so setListener may be called before or after init.
 */
package app.reader.misc;

import g6.FileTask;
import g6.TaskEventListener;

public class BackupTask extends FileTask {

    private BackupCallback listener;

    public BackupTask() {
    }

    @Override
    public void init(String dir, String file, String fileEncoder, boolean compress) {
        super.init(dir, file, fileEncoder, compress);
        // Installed after super.init so the task is set up first. Event type 0 maps to onSuccess
        // and type 5 maps to onError, both tagged BACKUP. Every other type is dropped.
        setEventListener(new TaskEventListener() {
            @Override
            public void onEvent(int type, Object data) {
                switch (type) {
                    case 0:
                        if (listener != null) {
                            listener.onSuccess(BackupAction.BACKUP);
                        }
                        break;

                    case 5:
                        if (listener != null) {
                            listener.onError(BackupAction.BACKUP);
                        }
                        break;
                }
            }
        });
    }

    public void setListener(BackupCallback listener) {
        this.listener = listener;
    }
}
