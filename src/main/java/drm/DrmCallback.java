package drm;

public interface DrmCallback {
}
