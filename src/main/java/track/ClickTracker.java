package track;

public class ClickTracker {
}
