package listui;

/** Status view of a list page: loading, empty, error, or hidden while the list shows. */
public interface EmptyViewProvider {

    void showLoading();

    void showEmpty();

    void onError();

    void hide();
}
