package bookrecord;

public class BookRecordManager {
}
