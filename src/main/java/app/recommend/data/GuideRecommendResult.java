package app.recommend.data;

import java.util.List;

/**
 * Body of the guide recommendation query: success tells whether the user is a target of the guide
 * (the thirty-day task), books is the list to show.
 */
public class GuideRecommendResult {

    private Boolean success;
    private List<RecommendBookItem> books;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public List<RecommendBookItem> getBooks() {
        return books;
    }

    public void setBooks(List<RecommendBookItem> books) {
        this.books = books;
    }
}
