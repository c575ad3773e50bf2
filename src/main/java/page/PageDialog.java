/*
 * Declares the public class PageDialog, which has no members.
 */
package page;

public class PageDialog {
}
