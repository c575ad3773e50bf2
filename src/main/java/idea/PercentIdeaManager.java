/*
 * Holds one process-wide map of page ideas keyed by their unique string, kept in insertion order.
 * Every access is synchronized on the single instance.
 */
package idea;

import com.torbedor.iReader.idea.bean.PercentIdeaBean;

import java.util.LinkedHashMap;
import java.util.Map;

/** The page ideas published from the idea pages, found again by their unique key. */
public class PercentIdeaManager {
    private static final PercentIdeaManager INSTANCE = new PercentIdeaManager();
    private final Map<String, PercentIdeaBean> mIdeas = new LinkedHashMap<>();

    public static PercentIdeaManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addIdea(PercentIdeaBean idea) {
        // Ideas without a unique key are ignored, and a later idea with the same key replaces the
        // earlier one.
        if (idea != null && idea.unique != null) {
            mIdeas.put(idea.unique, idea);
        }
    }

    public synchronized PercentIdeaBean findPercentIdea(String unique) {
        return unique == null ? null : mIdeas.get(unique);
    }

    public synchronized void remove(String unique) {
        mIdeas.remove(unique);
    }
}
