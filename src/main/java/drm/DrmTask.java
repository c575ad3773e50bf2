package drm;

public class DrmTask {
}
