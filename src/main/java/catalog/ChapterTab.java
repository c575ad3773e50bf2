package catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalog's chapter list: the book's chapters, from the layout core.
 */
public class ChapterTab {

    public final String title;
    public final List<Object> items = new ArrayList<Object>();

    public ChapterTab(String title) {
        this.title = title;
    }
}
