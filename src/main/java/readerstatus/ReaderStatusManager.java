package readerstatus;

import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui.ShelfSelectionManager;

/**
 * The bookshelf's state as seen by global prompts (PhoneTimeTip): whether the shelf is in an edit
 * mode or busy with work that a dialog should not interrupt. Read from ShelfSelectionManager.
 */
public class ReaderStatusManager {

    private static final ReaderStatusManager INSTANCE = new ReaderStatusManager();

    public static ReaderStatusManager getInstance() {
        return INSTANCE;
    }

    /** The shelf is in one of its edit modes. */
    public boolean isEditing() {
        return ShelfSelectionManager.getInstance().getMode() != ShelfMode.Normal;
    }

    /** The shelf is loading or a selected book is being read aloud. */
    public boolean isBusy() {
        ShelfSelectionManager manager = ShelfSelectionManager.getInstance();
        return manager.isLoading() || manager.isPlaying();
    }
}
