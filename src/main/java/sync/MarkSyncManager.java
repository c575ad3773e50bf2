package sync;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import java.net.URLEncoder;
import java.util.List;

/**
 * Sends bookmark changes of a book to the account's cloud copy:
 * GET /api/mark/sync?action=replace|delete&bid=&type=&tags=t1,t2 (type 1: cartoon marks).
 * Fire and forget: the local marks stay the reference.
 */
public class MarkSyncManager {

    public static final String URL_SYNC = URL.URL_BASE + "/api/mark/sync";

    private static final MarkSyncManager INSTANCE = new MarkSyncManager();

    public static MarkSyncManager getInstance() {
        return INSTANCE;
    }

    /** The book's marks are now exactly tags. */
    public void replaceMarks(String bookId, int type, List<String> tags) {
        send("replace", bookId, type, tags);
    }

    public void deleteMarks(int type, String bookId, List<String> tags) {
        send("delete", bookId, type, tags);
    }

    private void send(String action, String bookId, int type, List<String> tags) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        String url = URL_SYNC + "?action=" + action + "&bid=" + encode(bookId) + "&type=" + type
                + "&tags=" + encode(tags == null ? "" : TextUtils.join(",", tags));
        new HttpChannel().request(URL.appendURLParam(url));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
