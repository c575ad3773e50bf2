package com.torbedor.iReader.read.ui;

import detail.FragmentCallback;
import android.graphics.Rect;

import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import java.lang.ref.WeakReference;
import pa.ReadingSession;
import yb.BookBrowserPresenter;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentCallback {
    public boolean autoOpenFlag;

    public boolean finishing;

    public int pageIndex;

    public Rect visibleRect;

    // Adds elapsed time to both of the fragment's time counters; holds the fragment weakly.
    public static class ListenerProgress implements ReadingSession {
        public WeakReference<BookBrowserFragment> fragmentRef;

        public ListenerProgress(BookBrowserFragment fragment) {
            // The weak reference lets the fragment be collected while a session still holds this
            // listener.
            fragmentRef = new WeakReference<BookBrowserFragment>(fragment);
        }

        @Override
        public void addReadTime(long readTime) {
            BookBrowserFragment fragment = fragmentRef.get();
            // Once the fragment has been collected, the elapsed time is simply dropped.
            if (fragment == null) {
                return;
            }
            setFeeStartTime(fragment, getFeeStartTime(fragment) + readTime);
            // Read time is set from the last chapter time plus this increment, not from its own
            // previous value.
            setReadTime(fragment, getLastChapterTime(fragment) + readTime);
        }
    }

}
