package shelfcontract;

/** Told when the shelf's content changes (the argument says what kind of change). */
public interface BookItemPresenter {
    void onShelfChanged(int changeType);
}
