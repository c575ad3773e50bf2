package stat;

public class StatTracker {
}
