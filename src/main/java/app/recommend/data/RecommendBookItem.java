/*
 * Holds one entry of GuideRecommendResult's books list, which fastjson fills through these setters
 * by matching JSON keys to property names. A key missing from the response leaves its field null.
 */
package app.recommend.data;

/**
 * One book of the guide recommendation list. url opens the book (its bookId is a query parameter).
 */
public class RecommendBookItem {

    private String url;
    private String bookName;
    private String author;
    private String cover;
    private String desc;
    /**
     * Because this is a primitive int, a missing count reads as 0 and not null.
     */
    private int readerCount;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getReaderCount() {
        return readerCount;
    }

    public void setReaderCount(int readerCount) {
        this.readerCount = readerCount;
    }

    @Override
    public String toString() {
        // Only the name and url are printed, which is enough to tell entries apart in logs.
        return "RecommendBookItem{bookName=" + bookName + ", url=" + url + "}";
    }
}
