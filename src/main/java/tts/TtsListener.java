package tts;

public interface TtsListener {
}
