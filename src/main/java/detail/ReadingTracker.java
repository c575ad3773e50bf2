package detail;

public class ReadingTracker {
}
