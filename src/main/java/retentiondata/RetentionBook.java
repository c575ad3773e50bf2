package retentiondata;

/**
 * The retention text shown for one book when the reader is about to leave it.
 */
public class RetentionBook {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "RetentionBook{title=" + title + ", content=" + content + "}";
    }
}
