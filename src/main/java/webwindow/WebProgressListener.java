package webwindow;

public interface WebProgressListener {
}
