package detail;

/**
 * A part of the reading screen that the screen keeps a field for; nothing reads it yet.
 */
public class DetailHelper {
}
