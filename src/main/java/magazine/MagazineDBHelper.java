package magazine;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;

/** Looks up the issues of a magazine that are in the book table. */
public class MagazineDBHelper {
    private static final MagazineDBHelper INSTANCE = new MagazineDBHelper();

    public static MagazineDBHelper getInstance() {
        return INSTANCE;
    }

    /** How many issues of magazine resourceId the reader has (opened books with that resource id). */
    public int queryReadCount(int resourceId) {
        if (resourceId == 0) {
            return 0;
        }
        int count = 0;
        for (BookItem item : DBAdapter.getInstance().queryALLBook()) {
            if (item.mResourceId == resourceId) {
                count++;
            }
        }
        return count;
    }
}
