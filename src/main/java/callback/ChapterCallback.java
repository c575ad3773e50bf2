package callback;

/**
 * Told when a chapter request has finished, whatever its outcome.
 */
public interface ChapterCallback {
    void onComplete();
}
