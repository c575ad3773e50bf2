package listui;

import android.view.View;

/** Footer of a paged list: ready to load more, failed (tap to retry), or no more pages. */
public interface LoadMoreView {

    View getView();

    void showLoadMore();

    void onError();

    void showNoMore();
}
