package stat;

/**
 * Reading statistics of the open book: pages turned and time spent, counted by the reader.
 */
public class ReadStat {
}
