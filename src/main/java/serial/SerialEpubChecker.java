package serial;

import com.torbedor.iReader.app.PATH;

import java.io.File;

/** Looks at what a serialized epub book has on disk. */
public class SerialEpubChecker {

    /** True when a resource package (res_VERSION.zip) of the book is on disk. */
    public static boolean hasPublicRes(int bookId) {
        String[] names = new File(PATH.getSerializedEpubBookDir(bookId)).list();
        if (names == null) {
            return false;
        }
        for (String name : names) {
            if (name.startsWith("res_") && name.endsWith(".zip")) {
                return true;
            }
        }
        return false;
    }
}
