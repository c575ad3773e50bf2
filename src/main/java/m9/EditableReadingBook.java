package m9;

/** A book controller whose readers add to it (comments, notes); told when the reader moves to another chapter. */
public interface EditableReadingBook {

    void onChapterChanged();
}
