package com.torbedor.iReader.read.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The reading screen: it shows a BookBrowserFragment that gets the Intent's extras as its
 * arguments, and does the window work the fragment asks for (brightness, keeping the screen on,
 * the status bar).
 */
public class Activity_BookBrowser_TXT extends ActivityBase {

    // Extras of the Intent that opens a book; pairs of names for one value share their key.
    public static final String KEY_FILE_PATH = "FilePath";
    public static final String KEY_BOOK_PATH = KEY_FILE_PATH;
    public static final String KEY_BOOK_ID = "BookId";
    public static final String KEY_CHAP_INDEX = "chapIndex";
    public static final String KEY_CHAPTER_INDEX = KEY_CHAP_INDEX;
    public static final String KEY_READ_POSITION = "readPosition";
    public static final String KEY_FROM = "from";
    public static final String KEY_FROM_COLD_START = "fromColdStart";
    public static final String KEY_OPEN_EXTRA = "openExtra";
    public static final String KEY_KEEP_PROGRESS = "keepProgress";
    public static final String KEY_SHELF_HIDE = "shelfHide";
    public static final String KEY_AUTO_OPEN = "autoOpen";
    public static final String KEY_GOTO_POSITION = "gotoPosition";

    private static final String FRAGMENT_CLASS = "com.torbedor.iReader.read.ui.BookBrowserFragment";

    /** One jump to the chapter given in the extras is allowed per open; the fragment clears it. */
    public static boolean sJumpChapterEnabled;

    private FrameLayout container;
    /** Shown over the page until the fragment has opened the book. */
    private View loadingView;
    private long bookDbId;
    private String bookName;
    private String chapterName;
    private int chapterIndex = -1;
    private int readCount;

    private final Runnable screenOffTask = new Runnable() {
        @Override
        public void run() {
            offScreenOn();
        }
    };

    /** The posted task that lets the screen go off (the fragment cancels it while forcing the screen on). */
    public final Runnable mOffScreenRunnable = screenOffTask;
    /** While set (auto reading), the screen stays on whatever the light-up time says. */
    public boolean mForceScreenOn;
    /** The system's screen-off timeout in ms, read by the fragment. */
    public int mScreenTimeOut;
    /** Reading brightness 0..100 of the menu slider; -1 when it follows the system. */
    public int mCurBright = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sJumpChapterEnabled = true;
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        Bundle extras = getIntent().getExtras();
        if (extras == null || extras.getString(KEY_BOOK_PATH) == null && extras.getInt(KEY_BOOK_ID, 0) <= 0) {
            finish();
            return;
        }
        chapterIndex = extras.getInt(KEY_CHAP_INDEX, -1);
        BaseFragment fragment = createFragment();
        if (fragment == null) {
            finish();
            return;
        }
        fragment.setArguments(extras);
        getCoverFragmentManager().startFragment(fragment, container);
        loadingView = new ProgressBar(this);
        container.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setBrightnessToConfig();
        restScreenOn();
    }

    /** The reader fragment, made by name so this screen only needs it at run time. */
    private BaseFragment createFragment() {
        try {
            return (BaseFragment) Class.forName(FRAGMENT_CLASS).newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        getHandler().removeCallbacks(screenOffTask);
        super.onDestroy();
    }

    /** Messages sent to this screen (APP.sendMessage, e.g. the book controller's) go to the reader. */
    @Override
    public boolean handleMessage(Message msg) {
        BaseFragment reader = getCoverFragmentManager().getTopFragment();
        return reader != null && reader.handleMessage(msg);
    }

    /** Keys go to the reader first (page turning with the volume keys, its windows). */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        BaseFragment reader = getCoverFragmentManager().getTopFragment();
        if (reader != null && reader.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Keys the page did not take go to the reader's own key handling (search, volume keys). */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment reader = getCoverFragmentManager().getTopFragment();
        return reader != null && reader.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        BaseFragment reader = getCoverFragmentManager().getTopFragment();
        return reader != null && reader.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    public void closeReading() {
        finish();
    }

    public void hideLoadingView() {
        if (loadingView != null) {
            container.removeView(loadingView);
            loadingView = null;
        }
    }

    public boolean isInMultiWindow() {
        return android.os.Build.VERSION.SDK_INT >= 24 && isInMultiWindowMode();
    }

    public boolean isScreenPortrait() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    // ---- brightness ----

    /** The reading brightness of the settings (day or night), or the system's when set to auto. */
    public void setBrightnessToConfig() {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        boolean auto = night ? config.mEnableAutoBrightnessForNight : config.mEnableAutoBrightness;
        if (auto) {
            mCurBright = -1;
            setBrightnessToSystem();
        } else {
            float brightness = night ? config.mBrightnessForNight : config.mBrightness;
            mCurBright = (int) (brightness * 100);
            setWindowBrightness(brightness);
        }
    }

    public void setBrightnessToSystem() {
        setWindowBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    private void setWindowBrightness(float brightness) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = brightness;
        getWindow().setAttributes(params);
    }

    // ---- keeping the screen on ----

    public void setScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void offScreenOn() {
        getHandler().removeCallbacks(screenOffTask);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Keeps the screen on again for the light-up time of the settings (minutes), counted from
     * now; a time of 0 or less leaves the screen to the system.
     */
    public void restScreenOn() {
        getHandler().removeCallbacks(screenOffTask);
        if (mForceScreenOn) {
            setScreenOn();
            return;
        }
        int minutes = ConfigMgr.getInstance().getReadConfig().mCustomLightUpTime;
        if (minutes <= 0) {
            offScreenOn();
            return;
        }
        setScreenOn();
        getHandler().postDelayed(screenOffTask, minutes * 60000L);
    }

    /** Opens the book again from its file (after a download or a DRM renewal): the screen starts over. */
    public void openBook(int bookId, String path) {
        getIntent().putExtra(KEY_BOOK_ID, bookId);
        if (path != null) {
            getIntent().putExtra(KEY_BOOK_PATH, path);
        }
        recreate();
    }

    public void openBookByPath(int bookId, String path) {
        openBook(bookId, path);
    }

    // ---- status bar ----

    public void showSystemStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hideSystemStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // ---- the open book ----

    public void setBookDbId(long id) {
        bookDbId = id;
    }

    public long getBookDbId() {
        return bookDbId;
    }

    /** Called by the reader when a chapter is shown; each call counts as one chapter read. */
    public void updateReading(String bookName, int chapterIndex, String chapterName) {
        this.bookName = bookName;
        this.chapterIndex = chapterIndex;
        this.chapterName = chapterName;
        readCount++;
    }

    public int getReadCount() {
        return readCount;
    }

    public String getBookName() {
        return bookName;
    }

    public String getChapterName() {
        return chapterName;
    }

    /** Index of the chapter shown, or null before one is known. */
    public Integer getChapterIndex() {
        return chapterIndex < 0 ? null : chapterIndex;
    }

    /** Store id of the book, or null for a local book. */
    public Integer getBookIdNum() {
        Bundle extras = getIntent() == null ? null : getIntent().getExtras();
        int id = extras == null ? 0 : extras.getInt(KEY_BOOK_ID, 0);
        return id > 0 ? id : null;
    }
}
