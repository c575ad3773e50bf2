package shelf;

/**
 * Whether the shelf is being restored from a backup (books are not to be added meanwhile).
 */
public class BackupRestore {

    private static final BackupRestore INSTANCE = new BackupRestore();

    private volatile boolean mRestoring;

    public static BackupRestore getInstance() {
        return INSTANCE;
    }

    public boolean isRestoring() {
        return mRestoring;
    }
}
