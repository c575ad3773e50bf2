package track;

public class ReadMenuTracker {
}
