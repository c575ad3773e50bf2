package adparam;

/**
 * Reader-side facts that the Baidu ad requests take (see AdUtil.setBDRequestParam). Subclasses
 * fill the fields; a null field is sent as absent.
 */
public class TtsCallback {
    protected String sex;
    protected String favBook;
    protected String favBookName;
    protected String pageTitle;
    protected String pageContentId;
    protected String pageContentCategory;
    protected String pageContentLabel;

    public String getSex() {
        return sex;
    }

    public String getFavBook() {
        return favBook;
    }

    public String getFavBookName() {
        return favBookName;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageContentId() {
        return pageContentId;
    }

    public String getPageContentCategory() {
        return pageContentCategory;
    }

    public String getPageContentLabel() {
        return pageContentLabel;
    }
}
