/*
 * Receives the outcome of a backup or restore, tagged with the action that ran.
 */
package app.reader.misc;

public interface BackupCallback {
    public void onSuccess(BackupAction action);

    public void onError(BackupAction action);
}
