package download;

/**
 * Told when a chapter download ends. data is the server's error JSON (errorCode, errorMessage)
 * on failure, null otherwise.
 */
public interface DownloadCallback {
    void update(DownloadResult result, boolean success, Object data);
}
