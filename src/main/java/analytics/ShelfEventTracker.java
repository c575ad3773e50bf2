package analytics;

public class ShelfEventTracker {
}
