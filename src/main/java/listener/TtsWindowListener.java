package listener;

public interface TtsWindowListener {
}
