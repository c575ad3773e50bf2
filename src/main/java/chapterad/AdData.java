package chapterad;

/** What a chapter-end slot shows: a title, a line of text and the address it opens. */
public class AdData {
    public String title;
    public String content;
    public String url;

    public AdData() {
    }

    public AdData(String title, String content, String url) {
        this.title = title;
        this.content = content;
        this.url = url;
    }
}
