/*
 * Holds a bookmark tab's title and the item list the catalog window fills and shows.
 */
package catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalog's bookmark list.
 */
public class BookmarkTab {

    public final String title;
    public final List<Object> items = new ArrayList<Object>();

    public BookmarkTab(String title) {
        this.title = title;
    }
}
