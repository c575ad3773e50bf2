package flags;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Switches of the reading page kept in the settings.
 */
public class ReadFlags {

    /** Set (by the teenager mode or the server) to keep comments, ads and promos off the page. */
    public static final String KEY_RESTRICTED = "read_page_restricted";

    /** Only the book's own text is shown: no comment blocks, footers or ads at chapter ends. */
    public static boolean isRestricted() {
        return SPHelper.getInstance().getBoolean(KEY_RESTRICTED, false);
    }
}
