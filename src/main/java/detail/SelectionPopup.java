package detail;

public class SelectionPopup {

    public interface OnDismissListener {
    }
}
