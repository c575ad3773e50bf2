package history;

public class HistoryManager {
}
