package m9;

/** A book controller of a book-circle book: its chapter ends show the circle's discussion. */
public interface CircleBookController {
}
