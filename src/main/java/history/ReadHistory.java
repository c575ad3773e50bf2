package history;

import android.text.TextUtils;

import java.io.File;

/** One entry of the read history as a book page reports it (see ReadHistoryDao.insert). */
public class ReadHistory {
    public String userName;
    public String bookId;
    public String bookName;
    public String bookPath;
    public String bookAuthor;
    /** Book type: 24 online book, 26 album, 27 audio book. */
    public int type;
    /** Time of the read, in ms. */
    public long readTime;

    /** Fills what can be derived: no nulls, the name from the file when missing. */
    public void prepare() {
        if (userName == null) {
            userName = "";
        }
        if (bookId == null) {
            bookId = "";
        }
        if (bookPath == null) {
            bookPath = "";
        }
        if (bookAuthor == null) {
            bookAuthor = "";
        }
        if (TextUtils.isEmpty(bookName) && !TextUtils.isEmpty(bookPath)) {
            String name = new File(bookPath).getName();
            int dot = name.lastIndexOf('.');
            bookName = dot > 0 ? name.substring(0, dot) : name;
        }
        if (bookName == null) {
            bookName = "";
        }
        if (readTime <= 0) {
            readTime = System.currentTimeMillis();
        }
    }
}
