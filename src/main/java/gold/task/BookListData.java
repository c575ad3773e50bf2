package gold.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Books recommended when leaving the reader. startIndex is the first book the vertical list shows;
 * offset is where paging by three has got to.
 */
public class BookListData {
    public List<BookItem2> books = new ArrayList<>();
    public int startIndex;
    public int offset;

    /** One recommended book: what the item shows, and the page (url) that opens it. */
    public static class BookItem2 {
        public String id;
        public String name;
        public String author;
        public String cover;
        public String url;
        /** Extra of the reader when the book is opened from here. */
        public String openExtra;
        public List<String> tags;
        public Badge badge;
    }

    /** The corner label of a book. */
    public static class Badge {
        public String text;
    }
}
