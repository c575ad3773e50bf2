package shelf;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;

/**
 * Books known to the shelf database (read before, on the shelf or in the recent list).
 */
public class RecentBooks {

    private static final RecentBooks INSTANCE = new RecentBooks();

    public static RecentBooks getInstance() {
        return INSTANCE;
    }

    public boolean contains(String filePath) {
        return !TextUtils.isEmpty(filePath) && DBAdapter.getInstance().queryBook(filePath) != null;
    }
}
