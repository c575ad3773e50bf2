package webwindow;

public interface CloseIconListener {
}
