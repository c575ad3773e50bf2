/*
 * Plain data holder with a flag, a start and end time, and a count.
 */
package app.talnoria;

public class CommentRecord {
    public boolean flag;
    public long startTime;
    public long endTime;
    public int count;
}
