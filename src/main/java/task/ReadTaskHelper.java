/*
 * An empty class with no fields or methods.
 */
package task;

public class ReadTaskHelper {
}
