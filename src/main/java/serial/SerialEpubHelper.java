package serial;

public class SerialEpubHelper {
    public static class ProgressCancelListener {
    }
}
