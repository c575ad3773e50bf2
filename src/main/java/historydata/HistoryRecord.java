package historydata;

public class HistoryRecord {
}
