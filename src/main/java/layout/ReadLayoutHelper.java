/*
 * Declares an empty public class in the layout package, with no fields or methods.
 */
package layout;

public class ReadLayoutHelper {
}
