package ga;

/** Fee state of the chapter on screen, kept by the reader for the fee and ad steps. */
public class ChapterState {
}
