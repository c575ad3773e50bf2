package ideasync;

import idea.IdeaManager;
import note.IdeaCache;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;

/** Sends again the ideas of this session after the reader signed in. */
public class IdeaSyncManager {
    private static final IdeaSyncManager INSTANCE = new IdeaSyncManager();

    public static IdeaSyncManager getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        for (LocalIdeaBean idea : IdeaCache.getInstance().getAll()) {
            if (!idea.isPrivate() && idea.needUpload) {
                IdeaManager.getInstance().saveIdea(idea, true);
            }
        }
    }
}
