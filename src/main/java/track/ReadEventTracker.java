package track;

public class ReadEventTracker {
}
