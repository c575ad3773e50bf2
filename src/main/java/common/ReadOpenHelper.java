package common;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/** Gets the disk ready before a book opens: the folders books and chapters are written to. */
public class ReadOpenHelper {

    public static void prepare() {
        FILE.createDir(PATH.getBookDir());
        FILE.createDir(PATH.getChapDir());
    }
}
