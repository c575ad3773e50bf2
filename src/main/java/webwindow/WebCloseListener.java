package webwindow;

public interface WebCloseListener {
}
