/*
 * Holds one shared list of LocalIdeaBean; every method locks the instance, so threads can add,
 * read and clear it together.
 */
package note;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;

import java.util.ArrayList;
import java.util.List;

/** Ideas written this session, kept until the server has them. */
public class IdeaCache {
    private static final IdeaCache INSTANCE = new IdeaCache();
    private final List<LocalIdeaBean> mIdeas = new ArrayList<>();

    public static IdeaCache getInstance() {
        return INSTANCE;
    }

    public synchronized void add(LocalIdeaBean idea) {
        // Null ideas are ignored.
        if (idea != null) {
            mIdeas.add(idea);
        }
    }

    public synchronized List<LocalIdeaBean> getAll() {
        // Returns a copy, so callers can iterate it while other threads add or clear.
        return new ArrayList<>(mIdeas);
    }

    public synchronized void clear() {
        mIdeas.clear();
    }
}
