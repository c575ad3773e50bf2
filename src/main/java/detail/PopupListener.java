package detail;

/** Hears a reader popup open, close and get tapped. */
public interface PopupListener {

    void onDismiss();

    void onShow();

    void onClick();
}
