/*
 * Holds the recommended list under two property names. getBooks/getItems and setBooks/setItems
 * share one field, so whichever setter ran last decides what both getters return.
 */
package retentiondata;

import java.util.List;

/**
 * Books recommended to a reader who is leaving a book. The list comes as "books" (also read as
 * "items").
 */
public class RetentionRecommendResponse {

    /**
     * Null until a setter runs. The list is stored and returned as given, not copied.
     */
    private List<Book> books;

    public List<Book> getBooks() {
        return books;
    }

    public void setBooks(List<Book> books) {
        this.books = books;
    }

    public List<Book> getItems() {
        return books;
    }

    /**
     * Overwrites what setBooks stored, and the reverse.
     */
    public void setItems(List<Book> items) {
        this.books = items;
    }

    /** One recommended book. */
    public static class Book {
        /**
         * The book id is kept as text, unlike the int ids used elsewhere in requests.
         */
        private String bookId;
        private String bookName;
        private String author;
        private String cover;

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        @Override
        public String toString() {
            return "Book{bookId=" + bookId + ", bookName=" + bookName + ", author=" + author
                    + ", cover=" + cover + "}";
        }
    }
}
