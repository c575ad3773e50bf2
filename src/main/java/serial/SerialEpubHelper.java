package serial;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/**
 * Serialized epub books share one package of resources (styles, fonts) that must be on disk
 * before a chapter is ordered; this tells whether it is, and marks it as being fetched.
 */
public class SerialEpubHelper {

    /** Cancelling the progress dialog stops the resource download. */
    public static class ProgressCancelListener implements APP.OnCancelListener {
        @Override
        public void onCancel(Object obj) {
            SerialEpubLoader.getInstance().cancel();
            getInstance().mPreparing = false;
        }
    }

    private static final SerialEpubHelper INSTANCE = new SerialEpubHelper();
    private volatile boolean mPreparing;

    public static SerialEpubHelper getInstance() {
        return INSTANCE;
    }

    /** Where the shared resource package is kept. */
    public static String getPublicResPath() {
        return PATH.getSerializedEpubBookDir("public") + "res.zip";
    }

    /** True when the shared resources are missing and no download is under way. */
    public boolean needsPrepare() {
        return !mPreparing && !FILE.isExist(getPublicResPath());
    }

    public void prepare() {
        mPreparing = true;
    }

    void onPrepared() {
        mPreparing = false;
    }
}
