package drm;

/** Answers of the DRM side: a chapter order or token (onResult), or the server time (onComplete/onError). */
public interface DrmCallback {

    /** success false: the chapter was not bought or licensed; data carries the reason when known. */
    default void onResult(DrmTask task, boolean success, Object data) {
    }

    /** The server time stamp the licence check compares with. */
    default void onComplete(String timeStamp) {
    }

    default void onError(String errorMsg) {
    }
}
