package app.reader.misc;

/**
 * One history row. addHistory inserts it with id left at 0.
 */
public class HistoryRecord {
    public int id;//_id
    public String info;//info
}
