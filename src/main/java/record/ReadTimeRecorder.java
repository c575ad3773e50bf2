package record;

public class ReadTimeRecorder {
}
