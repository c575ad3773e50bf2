package tts;

public class TTSController {
}
