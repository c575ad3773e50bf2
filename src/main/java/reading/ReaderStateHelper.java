package reading;

import com.torbedor.iReader.app.APP;

/** Forgets where the current reading was opened from once the user leaves the main screen. */
public class ReaderStateHelper {

    private static final ReaderStateHelper INSTANCE = new ReaderStateHelper();

    public static ReaderStateHelper getInstance() {
        return INSTANCE;
    }

    public void reset() {
        APP.mCurOpenReadFrom = null;
        APP.mCurOpenReadBillboard = null;
    }
}
