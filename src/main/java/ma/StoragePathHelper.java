package ma;

import com.torbedor.iReader.app.APP;

import java.io.File;

/** Where the app's own folder ("iReader/...") lives on this device. */
public class StoragePathHelper {

    /** The folder holding the app's "iReader" folder, ending with "/". */
    public static String getRootPath() {
        File files = APP.getAppContext().getFilesDir();
        return files.getAbsolutePath() + "/";
    }
}
