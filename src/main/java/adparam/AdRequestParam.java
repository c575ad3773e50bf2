package adparam;

/**
 * The reading page's facts for the Baidu ad requests: the page is the book (and chapter), the
 * "favourite books" are the first shelf books, and the content category/label are the book source.
 */
public class AdRequestParam extends TtsCallback {
    private String sourceId;

    public void setBookName(String name) {
        pageTitle = name;
    }

    public void setBookId(String id) {
        pageContentId = id;
    }

    public void setShelfBookIds(String ids) {
        favBook = ids;
    }

    public void setShelfBookNames(String names) {
        favBookName = names;
    }

    public void setSourceName(String name) {
        pageContentCategory = name;
    }

    public void setSourceType(String type) {
        pageContentLabel = type;
    }

    public void setSourceId(String id) {
        sourceId = id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
