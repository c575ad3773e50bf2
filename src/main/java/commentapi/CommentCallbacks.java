package commentapi;

/**
 * Callbacks of the chapter comment requests.
 */
public class CommentCallbacks {

    /** Told when the comments of a chapter were loaded (or failed to). */
    public interface CommentCallback {
        void onCommentLoaded(int chapterId, boolean success);
    }
}
