package detail;

public interface PopupListener {
}
