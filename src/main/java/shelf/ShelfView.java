package shelf;

/** The shelf page as the main tabs see it. */
public interface ShelfView {

    /** Whether the shelf is showing its login prompt (other tips then wait). */
    boolean isShowingLoginTip();
}
