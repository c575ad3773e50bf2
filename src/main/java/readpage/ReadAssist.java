/*
 * Declares an empty public class with no fields, methods or state.
 */
package readpage;

public class ReadAssist {
}
