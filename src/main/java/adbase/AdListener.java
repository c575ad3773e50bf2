package adbase;

/**
 * Events of one ad, delivered on the main thread.
 */
public interface AdListener {

    /**
     * The ad is on screen for duration milliseconds.
     */
    void onShow(int duration);

    /**
     * The user clicked an ad whose action has this type and url.
     */
    void onAdClick(int type, String url);

    /**
     * The display time is over.
     */
    void onTimeUp();

    /**
     * The ad closes before its time is up (after a click or a skip).
     */
    void onDismiss();
}
