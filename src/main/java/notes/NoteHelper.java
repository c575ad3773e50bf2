/*
 * Declares the public NoteHelper class, which has no fields or methods.
 */
package notes;

public class NoteHelper {
}
