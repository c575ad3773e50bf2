package idea;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import h7.BookmarkCallback;
import player.PlayerHelper;
import reader.ConfigNotifier;

/**
 * The ideas (notes on paragraphs and on pages) of the open book: kept in memory for the page marks
 * and counts, and sent to the app's server. getInstance() serves the calls that are not tied to
 * an open book (deleting, positions, reading progress).
 */
public class IdeaManager {
    private static final String PATH_SAVE = "/idea/save";
    private static final String PATH_DELETE = "/idea/delete";
    private static final String PATH_CHAPTER = "/idea/chapter";
    private static final String PATH_POSITIONS = "/read/positions";
    private static final String PATH_PROGRESS = "/read/progress";
    private static final String PATH_CLOSE = "/read/close";

    private static final IdeaManager INSTANCE = new IdeaManager(null);

    private final BookItem mBookItem;
    /** Paragraph ideas and highlights by unique key. */
    private final Map<String, BookHighLight> mHighLights = new LinkedHashMap<>();
    private final Map<String, PercentIdeaBean> mPercentIdeas = new LinkedHashMap<>();
    private final List<Integer> mLoadedChapters = new ArrayList<>();

    public IdeaManager(BookItem bookItem) {
        mBookItem = bookItem;
    }

    public static IdeaManager getInstance() {
        return INSTANCE;
    }

    private static String key(LocalIdeaBean idea) {
        return idea.unique != null ? idea.unique : String.valueOf(idea.id);
    }

    // ------------------------------------------------------------------ local store

    public synchronized void addHighLight(BookHighLight highLight) {
        if (highLight != null) {
            mHighLights.put(key(highLight), highLight);
        }
    }

    public synchronized void addIdea(BookHighLight idea) {
        addHighLight(idea);
    }

    public synchronized void addIdea(PercentIdeaBean idea) {
        addPercentIdea(idea);
    }

    public synchronized void addPercentIdea(PercentIdeaBean idea) {
        if (idea != null) {
            mPercentIdeas.put(key(idea), idea);
        }
    }

    /** The highlight changed (colour, remark): its stored copy is replaced. */
    public synchronized void notifyHighlightChanged(BookHighLight highLight) {
        addHighLight(highLight);
    }

    /** Ideas on the paragraph paragraphId of chapter chapId (1-based); out, when given, gets them. */
    public synchronized int getParagraphIdeaCount(int chapId, int paragraphId, List<LocalIdeaBean> out) {
        int count = 0;
        for (BookHighLight h : mHighLights.values()) {
            ParagraphIdeaBean p = h.mIdea;
            if (p != null && p.chapterId == chapId && p.paragraphId == paragraphId) {
                count++;
                if (out != null) {
                    out.add(h);
                }
            }
        }
        return count;
    }

    /** Page ideas of chapter chapterId (1-based) placed between the two shares of the chapter. */
    public synchronized int getPageIdeaCount(int chapterId, float startPercent, float endPercent) {
        int count = 0;
        for (PercentIdeaBean idea : mPercentIdeas.values()) {
            if (idea.chapterId == chapterId && idea.percent >= startPercent && idea.percent <= endPercent) {
                count++;
            }
        }
        return count;
    }

    /** Page ideas of chapter chapterId (1-based) up to the share end, as the info bar shows them. */
    public synchronized int getIdeaCount(int chapterId, float percent, float end) {
        return getPageIdeaCount(chapterId, Math.min(percent, end), end);
    }

    /** Forgets the ideas of all chapters but chapter (0-based) and its neighbours. */
    public synchronized void release(int chapter) {
        ArrayList<Integer> keep = new ArrayList<>();
        for (Integer c : mLoadedChapters) {
            if (Math.abs(c - (chapter + 1)) <= 1) {
                keep.add(c);
            }
        }
        mLoadedChapters.clear();
        mLoadedChapters.addAll(keep);
    }

    public synchronized void clear() {
        mHighLights.clear();
        mPercentIdeas.clear();
        mLoadedChapters.clear();
    }

    // ------------------------------------------------------------------ server

    /** Sends the highlight (add true) or its removal (add false). */
    public void syncHighLight(BookHighLight highLight, boolean add) {
        saveIdea(highLight, add);
    }

    /** Publishes the note to the book's idea list; callback hears when the server took it. */
    public void publishIdea(BookHighLight highLight, IdeaCallback callback) {
        saveIdea(highLight, true, callback);
    }

    public void saveIdea(LocalIdeaBean idea, boolean add) {
        saveIdea(idea, add, null);
    }

    /** Sends the idea (add true) or its deletion (add false); private ideas stay on the device. */
    public void saveIdea(LocalIdeaBean idea, boolean add, IdeaCallback callback) {
        if (idea == null) {
            return;
        }
        if (!add) {
            synchronized (this) {
                mHighLights.remove(key(idea));
                mPercentIdeas.remove(key(idea));
            }
        }
        if (idea.isPrivate() || !idea.needUpload) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        try {
            JSONObject json = toJson(idea);
            json.put("action", add ? "add" : "delete");
            post(PATH_SAVE, json, callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFail(-1);
            }
        }
    }

    /** Deletes the ideas with the given unique keys of book bookId on the server. */
    public void deleteIdeas(int type, String bookId, ArrayList<String> uniques) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("bookId", bookId);
            json.put("uniques", new JSONArray(uniques));
            post(PATH_DELETE, json, null);
        } catch (Exception e) {
            // nothing sent
        }
    }

    /** Sends the bookmark positions of book bookId (type 1: bookmarks). */
    public void submitPositions(int type, String bookId, ArrayList<String> positions) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("bookId", bookId);
            json.put("positions", new JSONArray(positions));
            post(PATH_POSITIONS, json, null);
        } catch (Exception e) {
            // nothing sent
        }
    }

    /** Tells the server the book was closed on this device, so other devices may offer its place. */
    public void closeBook(long bookDbId, String deviceName) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", bookDbId);
            json.put("device", deviceName);
            post(PATH_CLOSE, json, null);
        } catch (Exception e) {
            // nothing sent
        }
    }

    /** Shows the ideas of a chapter again (after the idea switch was turned on). */
    public void update(int chapter, ConfigNotifier.OnConfigChangeListener listener) {
        loadChapter(chapter, listener);
        notifyChanged(listener);
    }

    /**
     * Loads the ideas of chapter (1-based) from the server once; listener, when given, hears when
     * they arrived.
     */
    public void loadChapter(final int chapter, final ConfigNotifier.OnConfigChangeListener listener) {
        synchronized (this) {
            if (mBookItem == null || mLoadedChapters.contains(chapter)) {
                return;
            }
            mLoadedChapters.add(chapter);
        }
        String url = URL.appendURLParam(URL.URL_BASE + PATH_CHAPTER + "?bookId=" + mBookItem.mBookID + "&chapterId=" + chapter);
        HttpChannel channel = new HttpChannel(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type != HttpEvent.EVENT_STRING || data == null) {
                    return;
                }
                try {
                    JSONArray list = new JSONObject(data.toString()).optJSONArray("body");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject o = list.getJSONObject(i);
                        PercentIdeaBean idea = new PercentIdeaBean();
                        idea.needUpload = false;
                        idea.chapterId = chapter;
                        idea.unique = o.optString("unique");
                        idea.percent = (float) o.optDouble("percent", 0);
                        idea.remark = o.optString("remark");
                        idea.summary = o.optString("summary");
                        addPercentIdea(idea);
                    }
                } catch (Exception e) {
                    // a bad answer leaves the chapter without server ideas
                }
                notifyChanged(listener);
            }
        });
        channel.request(url);
    }

    /** Has the page laid out again on the main thread, so that it draws the ideas it now has. */
    private void notifyChanged(final ConfigNotifier.OnConfigChangeListener listener) {
        if (listener == null || mBookItem == null) {
            return;
        }
        final ArrayList<Integer> books = new ArrayList<>();
        books.add((int) mBookItem.mID);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConfigChanged(true, books);
            }
        });
    }

    /** Fetches the reading positions saved for book bookDbId on other devices. */
    public void fetchReadProgress(LayoutCore core, long bookDbId, final BookmarkCallback callback) {
        String url = URL.appendURLParam(URL.URL_BASE + PATH_PROGRESS + "?id=" + bookDbId);
        HttpChannel channel = new HttpChannel(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (callback == null) {
                    return;
                }
                if (type != HttpEvent.EVENT_STRING || data == null) {
                    if (type == HttpEvent.EVENT_ERROR) {
                        callback.onError(-1);
                    }
                    return;
                }
                ArrayList<PlayerHelper> list = new ArrayList<>();
                try {
                    JSONArray array = new JSONObject(data.toString()).optJSONArray("body");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        PlayerHelper p = new PlayerHelper();
                        p.position = o.optString("position");
                        p.time = o.optLong("time");
                        p.deviceName = o.optString("deviceName");
                        list.add(p);
                    }
                } catch (Exception e) {
                    callback.onError(-2);
                    return;
                }
                callback.onFinish(list);
            }
        });
        channel.request(url);
    }

    private JSONObject toJson(LocalIdeaBean idea) throws Exception {
        JSONObject json = new JSONObject();
        if (mBookItem != null) {
            json.put("bookId", mBookItem.mBookID);
        }
        json.put("unique", idea.unique);
        json.put("positionS", idea.positionS);
        json.put("positionE", idea.positionE);
        json.put("summary", idea.summary);
        json.put("remark", idea.remark);
        json.put("percent", idea.percent);
        json.put("time", idea.style);
        if (idea instanceof PercentIdeaBean) {
            PercentIdeaBean p = (PercentIdeaBean) idea;
            json.put("chapterId", p.chapterId);
            json.put("noteType", p.noteType);
            json.put("taskId", p.taskId);
        } else if (idea instanceof BookHighLight && ((BookHighLight) idea).mIdea != null) {
            ParagraphIdeaBean p = ((BookHighLight) idea).mIdea;
            json.put("chapterId", p.chapterId);
            json.put("paragraphId", p.paragraphId);
            json.put("paragraphOffset", p.paragraphOffset);
            json.put("noteType", p.noteType);
        }
        return json;
    }

    private static void post(String path, JSONObject json, final IdeaCallback callback) {
        HttpChannel channel = new HttpChannel(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (callback == null) {
                    return;
                }
                if (type == HttpEvent.EVENT_STRING) {
                    callback.onSuccess();
                } else if (type == HttpEvent.EVENT_ERROR) {
                    callback.onFail(-1);
                }
            }
        });
        channel.addHeader("Content-Type", "application/json");
        channel.post(URL.appendURLParam(URL.URL_BASE + path), json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
