/*
 * Names the two operations, backup and restore, that backup callbacks report on.
 */
package app.reader.misc;

public enum BackupAction {
    BACKUP,
    RESTORE;

    private BackupAction() {
    }
}
