package catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalog's notes list: highlights and ideas of the book.
 */
public class NoteTab {

    public final String title;
    public final List<Object> items = new ArrayList<Object>();

    public NoteTab(String title) {
        this.title = title;
    }
}
