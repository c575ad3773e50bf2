package drm;

/** Told on the main thread when a licence request ends; result is a DrmResultInfo on failure. */
public interface DrmRequestCallback {

    void onResult(DrmRequest request, boolean success, Object result);
}
