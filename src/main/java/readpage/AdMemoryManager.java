package readpage;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad views kept by the reading pages; let go when the reader closes.
 */
public class AdMemoryManager {

    private static final AdMemoryManager INSTANCE = new AdMemoryManager();

    private final List<View> mViews = new ArrayList<>();

    public static AdMemoryManager getInstance() {
        return INSTANCE;
    }

    public synchronized void release() {
        mViews.clear();
    }
}
