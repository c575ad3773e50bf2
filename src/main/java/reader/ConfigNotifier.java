package reader;

public class ConfigNotifier {
    public interface OnConfigChangeListener {
    }
}
