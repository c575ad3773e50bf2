package m9;

/** A book controller of a serialized epub (chapters arrive one by one). */
public interface SerializedEpubController {

    /** True when the book has all its chapters. */
    boolean isCompleted();
}
