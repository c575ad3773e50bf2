package tracker;

public class TrackerManager {
}
