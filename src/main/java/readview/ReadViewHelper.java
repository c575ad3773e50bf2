/*
 * An empty public class; it declares no fields, methods or state.
 */
package readview;

public class ReadViewHelper {
}
