package opener;

import android.app.Activity;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

import java.io.File;

/**
 * Checks a shelf book before the main screen opens it. Returns true when the open was handled
 * here: a local book (not a cloud resource, not an audio album) whose file is gone is not
 * opened, the user is told.
 */
public class BookOpenHelper {

    public static boolean tryOpen(Activity activity, long id, String filePath, int type, boolean isCloudResource) {
        if (isCloudResource || type == 26 || type == 27) {
            return false;
        }
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            APP.showToast("书籍文件不存在");
            return true;
        }
        return false;
    }
}
