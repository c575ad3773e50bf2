/*
 * Declares the public class ChapterEvent, which has no members.
 */
package p9;

public class ChapterEvent {
}
