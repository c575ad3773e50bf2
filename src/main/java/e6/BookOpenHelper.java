package e6;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;

import f6.CloudItem;

/** Opens the books of the cloud shelf. */
public class BookOpenHelper {

    /**
     * Books that need their own reader (comics) are opened here; true when handled, so the caller
     * skips the normal open.
     */
    public static boolean openSpecial(Activity activity, int resourceId, String filePath, int requestCode) {
        if (activity == null || TextUtils.isEmpty(filePath) || !FILE.isExist(filePath)) {
            return false;
        }
        return CartoonHelper.openCartoon(filePath);
    }

    /**
     * A downloaded book opens in the reader (for result requestCode); an online-only one on its
     * detail page.
     */
    public static void openBook(CloudItem item, Activity activity, int requestCode) {
        if (item == null || activity == null) {
            return;
        }
        String path = item.getFilePath();
        if (!TextUtils.isEmpty(path) && FILE.isExist(path)) {
            Intent intent = new Intent(activity, Activity_BookBrowser_TXT.class);
            intent.putExtra(Activity_BookBrowser_TXT.KEY_FILE_PATH, path);
            try {
                intent.putExtra(Activity_BookBrowser_TXT.KEY_BOOK_ID, Integer.parseInt(item.getBookId()));
            } catch (NumberFormatException e) {
                // local book without an online id
            }
            activity.startActivityForResult(intent, requestCode);
        } else {
            EntranceRouter.openDetail(activity, item.getBookId(), true);
        }
    }
}
