package com.torbedor.iReader.read.TtsNew.floatView;

import android.app.Activity;

import com.torbedor.iReader.read.Book.BookItem;

import java.util.HashSet;
import java.util.Set;

/**
 * The floating listening entry shown over the app's screens: whether it may be shown at all,
 * which screens never show it, the book it stands for, and whether it is folded to its short form.
 */
public class FloatViewManager {

    /** Which screens never show the floating entry, and whether it is on at all. */
    public static class FloatViewConfigBuilder {
        private final Set<String> ignoredActivities = new HashSet<>();
        private final Set<String> ignoredFragments = new HashSet<>();
        private boolean enabled;

        public FloatViewConfigBuilder ignoreActivities(Class<?>... activities) {
            for (Class<?> activity : activities) {
                ignoredActivities.add(activity.getName());
            }
            return this;
        }

        /** Fragments by simple class name. */
        public FloatViewConfigBuilder ignoreFragments(String... fragments) {
            for (String fragment : fragments) {
                ignoredFragments.add(fragment);
            }
            return this;
        }

        public FloatViewConfigBuilder enable(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public FloatViewConfigBuilder build() {
            return this;
        }
    }

    private static final FloatViewManager INSTANCE = new FloatViewManager();

    private FloatViewConfigBuilder config = new FloatViewConfigBuilder();
    private boolean floatingEnabled = true;
    private BookItem book;
    private boolean shortView;

    public static FloatViewManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(FloatViewConfigBuilder config) {
        this.config = config == null ? new FloatViewConfigBuilder() : config;
    }

    /** Switches the entry off or on at run time, on top of the config. */
    public void setFloatingEnabled(boolean enabled) {
        floatingEnabled = enabled;
    }

    public boolean isEnabled() {
        return config.enabled && floatingEnabled;
    }

    /** Makes book the one the entry stands for, shown in its full form. */
    public void showBook(BookItem book) {
        if (!isEnabled() || book == null) {
            return;
        }
        this.book = book;
        shortView = false;
    }

    public BookItem getBook() {
        return book;
    }

    public void switchToShortView() {
        shortView = true;
    }

    public boolean isShortView() {
        return shortView;
    }

    /** True when the entry may be shown over activity, with fragment (simple name, or null) on top. */
    public boolean canShowOn(Activity activity, String fragment) {
        return isEnabled() && book != null && activity != null
                && !config.ignoredActivities.contains(activity.getClass().getName())
                && (fragment == null || !config.ignoredFragments.contains(fragment));
    }
}
