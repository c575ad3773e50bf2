package webwindow;

public interface WebWindowListener {
}
