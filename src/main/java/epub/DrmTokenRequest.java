package epub;

import drm.DrmRequest;

/** The request for the DRM token of a chapter of an epub book. */
public class DrmTokenRequest extends DrmRequest {

    public DrmTokenRequest(int bookId, int chapterId, boolean forceRefresh) {
        super(bookId, chapterId, forceRefresh);
    }
}
