/*
 * Sends timing events to any number of progress listeners, held through weak references in a
 * shared singleton. Registration and removal are guarded by lock. Each notify method returns at
 * once when the list is empty. Otherwise it posts a Runnable to the app handler, which walks a
 * copy of the list under the same lock and calls every listener still reachable. Events are
 * therefore delivered later on that handler's thread, not inside the notify call.
 */
package app.gold.timing;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.task.gold.task.ITimingProgress;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TimingProgressNotifier {
    public static TimingProgressNotifier INSTANCE  = new TimingProgressNotifier();

    /**
     * Weak references do not keep a listener alive: one with no other strong reference can be
     * collected, and is then skipped.
     */
    public List<WeakReference<ITimingProgress>> listeners = new ArrayList<WeakReference<ITimingProgress>>();

    public Object                               lock      = new Object();

    public static TimingProgressNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * 如果没有注册则加入此列表，如已经注册则不造成影响。
     */
    public void addListener(ITimingProgress listener) {
        if (listener == null)
            return;
        synchronized (lock) {
            // 如果已经被注册则忽略
            if (!containsListener(listener)) {
                listeners.add(new WeakReference<ITimingProgress>(listener));
            }
        }
    }

    private boolean containsListener(ITimingProgress listener) {
        for (WeakReference<ITimingProgress> lis : listeners) {
            // Uses identity comparison, so an equal but distinct object counts as a new listener.
            if (lis != null && lis.get() == listener) {
                return true;
            }
        }
        return false;
    }

    /**
     * 如果已经注册则删除，如果不存在则无影响
     */
    public void removeListener(ITimingProgress lis) {
        if (lis == null)
            return;
        synchronized (lock) {
            // Walking backwards keeps the indexes of unvisited entries valid after each removal;
            // collected entries are pruned along the way.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                // 删除不存在或者自身
                WeakReference<ITimingProgress> listener = listeners.get(i);

                if (listener == null || listener.get() == null || listener.get() == lis) {
                    listeners.remove(i);
                }

            }
        }
    }

    /**
     * 清空全部
     */
    public void clearListeners() {
        synchronized (lock) {
            if (listeners != null) {
                listeners.clear();
            }
        }
    }

    public void notifyStart() {
        // The size is read without the lock as a quick exit only; the posted Runnable rechecks
        // each entry.
        if (listeners.size() == 0)
            return;
        APP.getCurrHandler().post(new Runnable() {
            public void run() {
                synchronized (lock) {
                    // A copy is iterated because the lock is reentrant. A listener that calls
                    // removeListener() from its callback on the same thread would otherwise change
                    // the list mid-iteration and cause ConcurrentModificationException.
                    for (WeakReference<ITimingProgress> lis : new ArrayList<WeakReference<ITimingProgress>>(listeners)) {
                        if (lis == null || lis.get() == null)
                            continue;
                        lis.get().onStartTiming();
                    }
                }
            }
        });
    }

    public void notifyProgress(final int ang) {
        if (listeners.size() == 0)
            return;
        APP.getCurrHandler().post(new Runnable() {
            public void run() {
                synchronized (lock) {
                    for (WeakReference<ITimingProgress> lis : new ArrayList<WeakReference<ITimingProgress>>(listeners)) {
                        if (lis == null || lis.get() == null)
                            continue;
                        lis.get().onProgressChange(ang);
                    }
                }
            }
        });
    }

    public void notifyCompleteSingle(final String content) {
        if (listeners.size() == 0)
            return;
        APP.getCurrHandler().post(new Runnable() {
            public void run() {
                synchronized (lock) {
                    for (WeakReference<ITimingProgress> lis : new ArrayList<WeakReference<ITimingProgress>>(listeners)) {
                        if (lis == null || lis.get() == null)
                            continue;
                        lis.get().onCompleteSingleTiming(content);
                    }
                }
            }
        });
    }

    public void notifyAllComplete() {
        if (listeners.size() == 0)
            return;
        APP.getCurrHandler().post(new Runnable() {
            public void run() {
                synchronized (lock) {
                    for (WeakReference<ITimingProgress> lis : new ArrayList<WeakReference<ITimingProgress>>(listeners)) {
                        if (lis == null || lis.get() == null)
                            continue;
                        lis.get().onCompleteAllTiming();
                    }
                }
            }
        });
    }
}
