package record;

public class RecordManager {
}
