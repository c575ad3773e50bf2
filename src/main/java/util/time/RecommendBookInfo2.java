package util.time;

import java.util.List;

/**
 * Books recommended at a chapter end, as the server sends them (parsed with fastjson).
 */
public class RecommendBookInfo2 {

    public String title;
    public List<RecommendBook> books;

    /** Worth showing: it has at least one book. */
    public boolean isValid() {
        return books != null && !books.isEmpty();
    }

    public static class RecommendBook {
        public int bookId;
        public String bookName;
        public String title;
        public String desc;
        public String coverUrl;
        public String jumpUrl;
        /** Rating as text, e.g. "9.1"; empty when not rated. */
        public String score;
        public String category;
        /** Serial state text, e.g. finished or ongoing. */
        public String status;
        /** Readers, as text. */
        public String readingCount;
        public List<String> tags;

        public int getTagCount() {
            return tags == null ? 0 : tags.size();
        }
    }
}
