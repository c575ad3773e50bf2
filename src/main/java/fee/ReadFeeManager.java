package fee;

import com.torbedor.iReader.core.fee.FeeManager;

/**
 * The reader's side of the paying flow.
 */
public class ReadFeeManager {

    private static final ReadFeeManager INSTANCE = new ReadFeeManager();

    public static ReadFeeManager getInstance() {
        return INSTANCE;
    }

    /** The fee screen could not be opened (the reader is not in front): the flow ends. */
    public void onFeeCanceled() {
        FeeManager.getInstance().reset();
    }
}
