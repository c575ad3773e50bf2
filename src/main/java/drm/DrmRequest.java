package drm;

public class DrmRequest {
}
