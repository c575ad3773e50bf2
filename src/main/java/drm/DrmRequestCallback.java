package drm;

public interface DrmRequestCallback {
}
