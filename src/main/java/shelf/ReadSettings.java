package shelf;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Settings of leaving the reader.
 */
public class ReadSettings {

    private static final String KEY_SKIP_EXIT_DIALOG = "read_skip_exit_dialog";
    private static final ReadSettings INSTANCE = new ReadSettings();

    public static ReadSettings getInstance() {
        return INSTANCE;
    }

    /** The next exit skips the "add to shelf" dialog once. */
    public boolean isSkipExitDialog() {
        return SPHelper.getInstance().getBoolean(KEY_SKIP_EXIT_DIALOG, false);
    }

    public void setSkipExitDialog(boolean skip) {
        SPHelper.getInstance().setBoolean(KEY_SKIP_EXIT_DIALOG, skip);
    }
}
