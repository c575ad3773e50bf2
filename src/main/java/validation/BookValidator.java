package validation;

import com.torbedor.iReader.DB.DBAdapter;

/** A shelf book id is valid when it names a row of the book table. */
public class BookValidator {

    public static boolean isInvalid(long id) {
        return id <= 0 || DBAdapter.getInstance().queryBook(id) == null;
    }
}
