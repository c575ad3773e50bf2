package com.torbedor.iReader.read.ui;
import detail.FragmentCallback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import readtime.AdBundleProvider;

import presenter.BookBrowserPresenter;

import controller.BookController;
import tts.AudioPlayer;
import shelf.RecentBookChecker;
import shelf.ReadSettings;
import status.AppStatusManager;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentCallback {

    public LayoutCore mLayoutCore;

    public BookController mBookManager;

    public AudioPlayer mTTSController2;

    public HighLighter mHLK2;

    public boolean mIsDrmBook = false;

    public long mRenewStartTime;

    public boolean autoOpenFlag;
    public boolean mFinishing;
    public View mView;

    public LottieAnimationView mLoadingAnimation;

    public AdBundleProvider mReadTimer;

    public boolean mIsBookAddBookshelf;

    @Override
    public void finish() {
        try {
            if (mTTSController2 != null) {
                mTTSController2.release();
            }
            // While a layout core exists, finish does nothing unless the book is open or is a DRM
            // book. The TTS player has already been released by this point, even on this early
            // return.
            if (mLayoutCore != null && !mLayoutCore.isBookOpened()
                    && !mIsDrmBook) {
                return;
            }
            // A true result means a cache-clearing prompt has taken over the exit, so the reader
            // stays open for now.
            if (promptClearCache()) {
                return;
            }

            AppStatusManager.getInstance().onFinish();

            if (autoOpenFlag && mBookManager != null && mBookManager.hasBook() && !mFinishing) {
                BookItem old = null;
                if (mBookManager != null) {
                    old = mBookManager.getBookItem();
                }
                // With no book item, the fragment's hash code stands in as the path, so the
                // recent-book lookup still gets a non-null key.
                String oldBookPath = old == null ? String.valueOf(hashCode()) : old.mFile;
                boolean isRecent = RecentBookChecker.getInstance().isRecentBook(oldBookPath);
                // The skip flag is used only once. It is cleared here and the exit goes ahead with
                // no dialog.
                if (ReadSettings.getInstance().isSkipExitDialog()) {
                    ReadSettings.getInstance().setSkipExitDialog(false);
                } else if (!isRecent) {
                    BookItem book = null;
                    if (old != null) {
                        book = DBAdapter.getInstance().queryBookIDWithoutPath(old.mBookID, old.mFile);
                    }
                    // A stored record with the same book ID but another file path is deleted, and
                    // then the normal exit runs.
                    if (book != null) {
                        DBAdapter.getInstance().deleteBook(book.mID);
                    } else if (!ConfigMgr.getInstance().mBakDBBookOpening && !mIsBookAddBookshelf && !getOverlayFlag()) {

                        if (mReadTimer != null) {
                            mReadTimer.setActive(false);
                        }
                        LOG.E("onTimeSlotFinish", "onFinish：" + mRenewStartTime);
                        // Short renew times, up to 10,000, close the book info and skip every exit
                        // dialog.
                        if (mRenewStartTime <= 10 * 1000) {
                            closeBookInfo();
                            return;
                        }
                        long showTime = SPHelperTemp.getInstance().getLong("show_exit_read_dialog_date", 0L);
                        // In landscape, or when the stored show date falls on today's server or
                        // phone date, the plain exit confirmation is shown instead of the
                        // recommendation dialog.
                        if (isLandscape() || DATE.isSameDayOfMillis(showTime, Util.getServerTimeOrPhoneTime())) {
                            reportEvent("横屏模式，或者当天已经显示过推荐书籍拦截弹窗，不再显示");
                            showExitConfirmDialog();
                        }else {
                            showRecommendDialog();
                        }
                        return;
                    }
                }
            }

            // The static cache is shared across instances, so it is emptied on every path that
            // reaches the real exit.
            if (BookBrowserPresenter.cachedEntries != null) {
                BookBrowserPresenter.cachedEntries.clear();
            }

            if (mBookManager != null && mBookManager.hasBook()) {
                // The reading session is ended only when a book was loaded. A bookshelf-join event
                // with false is tracked if the book was never added.
                readtime.ReadingSession.endSession();
                if (!mIsBookAddBookshelf) {
                    analytics.SensorsTracker.trackJoinBookshelf(getBookKey(), false, null);
                }
            }

            exitReader();
        } catch (Exception e) {
            // If any step throws, the book status is cleared and the activity is closed directly,
            // bypassing exitReader.
            APP.clearBookStatus();
            getActivity().finish();
        }
    }

    public int getStatusBarHeight(Context context) {
        // Returns 0 when the platform defines no status_bar_height dimension.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public String getFragmentScreenName() {
        return APP.getString(R.string.bookbrowser_read_title);
    }

    @Override
    public String getFragmentTitle() {
        return getBookKey();
    }

    @Override
    public IntentFilter getIntentFilter() {
        return ACTION.getIntentFilter("com.torbedor.iReader.dj.privilegeBroadCast",
                "dj.action.topic.book.comment.publish", "dj.action.comment.like",
                "dj.action.topic.chap.comment.publish", "dj.action.topic.chap.comment.del",
                "dj.action.topic.paragraph.idea.publish", "dj.action.topic.paragraph.idea.del",
                "dj.action.topic.PERCENT.idea.publish", "dj.action.topic.PERCENT.idea.del");
    }

    /**
     * 显示加载的动画
     */
    public void showLoadingAnimation() {
        LottieAnimationView lottieAnimationView = new LottieAnimationView(getActivity());
        lottieAnimationView.setId(R.id.loading_progressBar);
        lottieAnimationView.setAnimation(R.raw.speed_coin);
        // The view is a 100 dp square anchored to the right edge of the fragment root, which must
        // be a ViewGroup.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Util.dipToPixel2(100), Util.dipToPixel2(100));
        params.gravity = Gravity.RIGHT;
        ViewGroup v = (ViewGroup)mView;
        v.addView(lottieAnimationView, params);
        // The view is added hidden and the animation starts anyway. The listener hides the view
        // again when the animation ends or is cancelled.
        lottieAnimationView.setVisibility(View.GONE);
        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (getLottieView(BookBrowserFragment.this) != null) {
                    getLottieView(BookBrowserFragment.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (getLottieView(BookBrowserFragment.this) != null) {
                    getLottieView(BookBrowserFragment.this).setVisibility(View.GONE);
                }
            }
        });
        lottieAnimationView.playAnimation();
        mLoadingAnimation = lottieAnimationView;
    }


    /**
     * 横屏、自动滚动、翻页效果为 3 或正在播放时返回 true
     */
    public boolean isReadingBusy() {
        // mLayoutCore must be non-null here, since it is read whenever the screen is not
        // landscape.
        return isLandscape()
                || mLayoutCore.mIsAutoScrolling
                || ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3
                || (mTTSController2 != null && mTTSController2.isPlaying());
    }
}
