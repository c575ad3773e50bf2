package tts;

public class AudioPlayer {
}
