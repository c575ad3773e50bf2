/*
 * Keeps paragraph ideas in one in-memory list shared by the process. addIdea appends and skips
 * null, and getIdeas filters by chapter; both are synchronized, so threads don't interleave.
 */
package highlight;

import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;

import java.util.ArrayList;
import java.util.List;

/** The paragraph ideas drawn as lines this session, by chapter. */
public class HighLightManager {
    private static final HighLightManager INSTANCE = new HighLightManager();
    private final List<ParagraphIdeaBean> mIdeas = new ArrayList<>();

    public static HighLightManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addIdea(ParagraphIdeaBean idea) {
        if (idea != null) {
            mIdeas.add(idea);
        }
    }

    /** The ideas of chapter chapterId (1-based). */
    public synchronized List<ParagraphIdeaBean> getIdeas(int chapterId) {
        // A new list is returned, so callers may change it without touching the stored ideas.
        List<ParagraphIdeaBean> list = new ArrayList<>();
        for (ParagraphIdeaBean idea : mIdeas) {
            if (idea.chapterId == chapterId) {
                list.add(idea);
            }
        }
        return list;
    }
}
