package listener;

/** The shelf screen as seen by its presenter. */
public interface ShelfView {
    boolean isShowingPopup();
}
