package app.params;

/**
 * Outcome of a remote config load: new content stored, failure (network errors say
 * "NetworkError"), or the stored copy is still current.
 */
public interface ResultCallback {
    void onSuccess(String content);

    void onFailure(String error);

    void onUnchanged();
}
