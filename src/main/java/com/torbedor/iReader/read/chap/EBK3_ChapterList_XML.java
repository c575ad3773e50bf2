/*
 * Holds an online book's chapters in memory, reading the stored copy first and then asking the
 * server, with at most one request pending. Both sources go through parse, which unwraps a body
 * object, rejects text without a chapter array, and replaces the list and the book's chapter
 * count. A server reply whose version is above 0 is written over the stored copy. It fills the
 * list only when its version beats the stored one or the list is empty. Callers get a copy of the
 * list taken at call time.
 */
package com.torbedor.iReader.read.chap;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The chapter list of an online EBK3 book. A copy is kept at PATH.getChapListPathName_New; the
 * server's list (GET /api/chapter/list?bid=) replaces it when a reload is asked for.
 * Shape of both: {"version":int,"pv":int,"chapters":[{"id":int,"name":string}]}; ids start at 1.
 */
public class EBK3_ChapterList_XML {

    public static final String URL_CHAPTER_LIST = URL.URL_BASE + "/api/chapter/list?bid=";

    /**
     * Taken from the list's "pv" field, and 0 when that field is absent.
     */
    public int mChapListPvs;
    public int mServerChapListVersion;
    public int mLocalChapListVersion;

    private final BookItem book;
    private ArrayList<ChapterItem> chapters = new ArrayList<>();
    /**
     * Non-null while a request is pending. fetch skips while it is set, and the listener clears it
     * on a reply or an error.
     */
    private HttpChannel channel;

    public EBK3_ChapterList_XML(BookItem book) {
        this.book = book;
    }

    /** Reads the kept list and asks the server for a newer one. */
    public ArrayList<ChapterItem> init() {
        String text = FILE.read(PATH.getChapListPathName_New(book.mBookID));
        if (text != null) {
            // With no stored copy the list stays empty and this version stays 0, so the first
            // server list is always taken.
            mLocalChapListVersion = parse(text, false);
        }
        fetch();
        // The copy is taken now, so a server reply handled later reaches only later calls.
        return new ArrayList<>(chapters);
    }

    /** The list as known now; isReload also asks the server again. */
    public ArrayList<ChapterItem> getChapters(boolean isReload) {
        if (isReload) {
            fetch();
        }
        return new ArrayList<>(chapters);
    }

    private void fetch() {
        // Needs a positive book id, and starts no second request while one is pending.
        if (book.mBookID <= 0 || channel != null) {
            return;
        }
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type == HttpEvent.EVENT_STRING && data instanceof String) {
                    // A missing version reads as 0 through optInt and is not written to disk,
                    // though the in-memory list may still have been replaced.
                    int version = parse((String) data, true);
                    if (version > 0) {
                        mServerChapListVersion = version;
                        FILE.writeFile(((String) data).getBytes(), PATH.getChapListPathName_New(book.mBookID));
                    }
                }
                if (type == HttpEvent.EVENT_ERROR || type == HttpEvent.EVENT_STRING) {
                    // Other event types leave the channel set, so a further fetch waits for the
                    // reply or the error.
                    channel = null;
                }
            }
        });
        channel.request(URL.appendURLParam(URL_CHAPTER_LIST + book.mBookID));
    }

    /** Takes the list from json when it is newer; returns its version, -1 when unreadable. */
    private synchronized int parse(String json, boolean fromServer) {
        try {
            JSONObject root = new JSONObject(json);
            // Accepts both the server's wrapped reply and the bare stored form.
            JSONObject body = root.optJSONObject("body");
            if (body != null) {
                root = body;
            }
            int version = root.optInt("version");
            JSONArray list = root.optJSONArray("chapters");
            if (list == null) {
                return -1;
            }
            // For example, with stored version 5, a server version 5 keeps the current list and
            // returns 5, while version 6 replaces it.
            if (fromServer && version <= mLocalChapListVersion && !chapters.isEmpty()) {
                return version;
            }
            ArrayList<ChapterItem> items = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                // An entry without an id gets its 1-based position, so the third entry gets 3.
                items.add(new EBK3ChapterItem(c.optInt("id", i + 1), c.optString("name")));
            }
            chapters = items;
            mChapListPvs = root.optInt("pv");
            // ChapterUpdateManager compares the lengths of server lists against this count to
            // detect new chapters.
            book.mTotalChapCount = items.size();
            return version;
        } catch (Exception e) {
            return -1;
        }
    }
}
