package listener;

public interface ProgressChangeListener {
}
