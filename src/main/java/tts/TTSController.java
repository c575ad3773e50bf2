package tts;

/**
 * What the reading screen's timers need to know of listening: whether speech is playing.
 */
public interface TTSController {

    boolean isPlaying();
}
