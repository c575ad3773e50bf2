package record;

public class ReadRecorder {
}
