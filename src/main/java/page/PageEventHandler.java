/*
 * Declares the public class PageEventHandler, which has no members.
 */
package page;

public class PageEventHandler {
}
