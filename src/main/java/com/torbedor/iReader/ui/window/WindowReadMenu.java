/*
 * Builds and drives the reading screen's bottom menu: a seek bar that jumps by page index or by
 * percent, previous and next chapter buttons, a row of menu item views, an optional slide tip, and
 * a TTS entry button with a red dot. Callers first set menus, listeners, night mode and the
 * progress range through the setters or initWindowReadProgress, then call build, which reads those
 * fields. After that, setReadJumpRemind attaches the external chapter-name, progress and reset
 * views and runs onChangeDivideStatus, which needs seekBar and progressTextView to exist. reader,
 * pageMode, mMaxValue, mCurProgress and divideFinished are shared by the seek callbacks, the
 * progress text and the chapter-name lookup.
 */
package com.torbedor.iReader.ui.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.ImageView_TH;

import graphics.ShapeDrawableFactory;

import stats.ClickStatsReporter;

import java.text.DecimalFormat;
import java.util.ArrayList;

import listener.SeekChangeListener;

public class WindowReadMenu extends WindowBase {

    /**
     * Created in initListener and handed to seekBar in build; adjust fires while dragging and
     * onSeek when a value is committed.
     */
    public ListenerSeek seekListener;
    public ListenerSeekBtnClick seekBtnClickListener;
    public LinearLayout progressLayout;
    public TextView nextChapterBtn, progressTextView, preChapterBtn;
    public TextView mSlideTipTv;
    public LinearLayout menuItemContainer;
    /**
     * Flipped by the menu item with id 14, and read by createMenuItemView and by the slide tip's
     * colors and background.
     */
    public boolean nightMode;

    /**
     * Must be set before build, which calls menus.size() and makes one view per entry.
     */
    public ArrayList<MenuItem> menus;
    public Line_SeekBar seekBar;
    /**
     * preNextClickListener is passed by reference in build and setReadJumpRemind, so it must be
     * set before both; setting it later does not rewire those views.
     */
    public View.OnClickListener itemClickListener, preNextClickListener;
    public IWindowMenu menuListener;
    /**
     * In page mode mMaxValue is the last page index (page count minus one); in percent mode it is
     * maxProgress.
     */
    public int mMaxValue, mMinValue;

    /**
     * Scale for percent mode, where a seek value divided by this is the fraction read, e.g. 2500
     * gives 0.25, shown as 25.00%.
     */
    public final int maxProgress = 10000;
    /**
     * mMuilt is the step of the arrow buttons; mCurProgress stays -1 until a progress source sets
     * it.
     */
    public int mMuilt = 1, mCurProgress = -1;
    public SeekChangeListener changeSeekListener;

    public TextView chapterNameView;
    public ImageView resetView;

    public String curChapterName;
    public DecimalFormat percentFormat;
    /**
     * While false, dragging leaves the progress text alone, and in page mode onChangeDivideStatus
     * shows the being-paged message instead.
     */
    public boolean divideFinished = true;    //是否分页结束

    public WindowMenu_Bar.IRedPointListener redPointListener;
    public core reader;
    public View readJumpView;
    public boolean pageMode;
    /**
     * Only read by contains, to carve the TTS row out of the window's touch area.
     */
    public boolean mIsOnlineBook;
    public boolean mShowSlideView = false;
    public int mBookId;
    public boolean mIsGiftSwitchOn;
    public boolean mIsNotCover;

    public ImageView mTTSEntranceView;
    public FrameLayout ttsLayout;
    public View redPointView;

    /**
     * Each constructor calls initListener, so both listeners exist before build hands them to
     * views.
     */
    public WindowReadMenu(Context context) {
        super(context);
        initListener();
    }

    public WindowReadMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    public WindowReadMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListener();
    }

    /**
     * The item listener is shared by every menu item view; it finds which item was tapped from the
     * MenuItem stored as the view's tag.
     */
    private void initListener() {
        itemClickListener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                MenuItem tagItem = (MenuItem) view.getTag();
                // Item 14 toggles night mode in place and keeps the menu open; every other item
                // closes the window first.
                if (tagItem.mId == 14) {
                    nightMode = !nightMode;
                    ViewGroup v_nightMode = (ViewGroup) view;
                    // Child 0 is the icon and child 1 the label, matching read_menu_item. Each
                    // shows the mode a further tap switches to; the item keeps the icon for
                    // setMenuIconByNDMode.
                    tagItem.mImageId = nightMode ? R.drawable.icon_read_item_day : R.drawable.icon_read_item_night;
                    // Child 0 is the icon and child 1 the label; both change to the mode a further
                    // tap would switch to.
                    v_nightMode.getChildAt(0).setBackgroundResource(tagItem.mImageId);
                    ((TextView) v_nightMode.getChildAt(1)).setText(
                            nightMode ? R.string.menu_setting_read_mode_day : R.string.menu_setting_read_mode_night);
                    Util.setContentDesc(view, nightMode ? "daylight_mode_button" : "night_mode_button");
                } else {
                    close();
                }
                // The listener is told about every item, including the toggle, after nightMode has
                // already changed.
                if (menuListener != null)
                    menuListener.onClickItem(tagItem, view);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };

        seekListener = new ListenerSeek() {
            @Override
            public void adjust(View v, int value, int groupId) {
                // groupId is the range maximum passed on to setPagePercent, so a zero or negative
                // value is skipped, as is a negative position.
                if (value < 0 || groupId <= 0) return;

                // During pagination the progress text keeps its being-paged message rather than a
                // number.
                if (divideFinished) {
                    setPagePercent(value, groupId);
                }

                // The first real drag fades readJumpView in over 400 ms, but only when the seek
                // bar carries a true Boolean under id_read_menu_seekbar_tracking. Any exception
                // here is swallowed so the chapter-name update below still runs.
                try {
                    if (value != 0 && readJumpView != null) {
                        if (readJumpView.getVisibility() == View.GONE) {
                            Object tag = v.getTag(R.id.id_read_menu_seekbar_tracking);
                            if (tag != null && tag instanceof Boolean && ((Boolean) tag)) {
                                readJumpView.setAlpha(0f);
                                readJumpView.setVisibility(View.VISIBLE);
                                ObjectAnimator.ofFloat(readJumpView, "alpha", 0f, 1f)
                                        .setDuration(400).start();
                                // The TTS button fades out at the same time and ends INVISIBLE
                                // rather than GONE, so it keeps its space in the layout.
                                if (ttsLayout != null && ttsLayout.getVisibility() == View.VISIBLE) {
                                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ttsLayout, "alpha", 1f, 0f)
                                            .setDuration(400);
                                    objectAnimator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation, boolean isReverse) {
                                            if (ttsLayout != null) {
                                                ttsLayout.setVisibility(INVISIBLE);
                                            }
                                        }
                                    });
                                    objectAnimator.start();
                                }
                            }
                        } else {
                            // Already visible: force full opacity in case an earlier fade left it
                            // partial.
                            readJumpView.setAlpha(1f);
                        }
                    }
                } catch (Throwable e) {
                }

                // Page mode looks the name up by page index; percent mode converts first, e.g.
                // 5000 becomes 0.5.
                String name;
                if (pageMode) {
                    name = reader.getChapterNameByPageIndex(value);
                } else {
                    float percent = value / (float) maxProgress;
                    name = reader.getChapterNameByPercent(percent);
                }
                // On a null name the label is cleared but curChapterName keeps the last known
                // name.
                if (name != null) {
                    curChapterName = name;
                    setChapName(name);
                } else {
                    setChapName("");
                }
            }

            @Override
            public void onSeek(View v, int value, int groupId) {
                mCurProgress = value;
                if (changeSeekListener != null) changeSeekListener.onSeekChange(v, mCurProgress);
                if (reader.getBookInfo() != null) {
                    //滑动调整进度
                    ClickStatsReporter.report(String.valueOf(reader.getBookInfo().mBookID), "slide_chapter");
                }
            }
        };
    }

    /**
     * Requires menus, the listeners and the progress range to be set beforehand; the seek bar is
     * built from mMaxValue, mMinValue and mCurProgress as they stand now.
     */
    @SuppressLint("RtlHardcoded")
    @Override
    public void build(int root_id) {
        super.build(root_id);
        enableAnimation();

        progressLayout = new LinearLayout(getContext());
        progressLayout.setOrientation(LinearLayout.VERTICAL);
        progressLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        progressLayout.setBackgroundResource(ReadMenuAdapter.getReadMenuProgressBgRes());

        ViewGroup progressView = (ViewGroup) mInflater.inflate(R.layout.pop_read_menu_buttom, null);
        progressLayout.addView(progressView);
        seekBar = (Line_SeekBar) progressView.findViewById(R.id.read_jump_group_id);
        seekBar.setThumbDrawable(ReadMenuAdapter.getReadMenuSeekBarThumbDrawable());
        seekBar.setProgressDrawable(ReadMenuAdapter.getReadMenuBgDrawable(),
                ReadMenuAdapter.getReadMenuSeekBarProgressDrawable());
        seekBar.setIsJustDownThumb(true);

        // The arrows step by mMuilt in each direction, so with mMuilt 1 in page mode each tap
        // moves one page.
        Aliquot aliquot1 = new Aliquot("<", 0, Aliquot.LEFT);
        Aliquot aliquot2 = new Aliquot(">", 0, Aliquot.RIGHT);
        aliquot1.mAliquotValue = -mMuilt;
        aliquot2.mAliquotValue = mMuilt;
        seekBar.initSeekParam(mMaxValue, mMinValue, mCurProgress, aliquot1, aliquot2, false);
        // In page mode a range of 0 or less, such as an unknown page count or a single page,
        // leaves nothing to seek, so the bar is disabled.
        if (pageMode && mMaxValue <= 0) {
            seekBar.setEnabled(false);
        }
        seekBar.setListenerSeek(seekListener);
        seekBar.setListenerBtnSeek(seekBtnClickListener);

        nextChapterBtn = (TextView) progressView.findViewById(R.id.read_next_Chap);
        preChapterBtn = (TextView) progressView.findViewById(R.id.read_pre_Chap);
        nextChapterBtn.setOnClickListener(preNextClickListener);
        preChapterBtn.setOnClickListener(preNextClickListener);
        // The tags let the shared preNextClickListener tell the buttons apart; resetView later
        // gets "Reset" in the same way.
        preChapterBtn.setTag("Pre");
        nextChapterBtn.setTag("Next");

        // 底部LinearLayout布局
        final int pullSize = menus.size();
        // The items share the row equally: each gets width 0 and weight 1, so four items each take
        // a quarter.
        menuItemContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams buttomLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                APP.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_setting_lineitem_height_56));
        menuItemContainer.setLayoutParams(buttomLayoutParams);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        for (int i = 0; i < pullSize; i++) {
            View v = createMenuItemView(menus.get(i));
            // The view id is the item's index in menus.
            v.setId(i);
            v.setOnClickListener(itemClickListener);
            menuItemContainer.addView(v, i, param);
        }
        progressLayout.addView(menuItemContainer);
        addButtom(progressLayout, 0);
        // Only built when setShowSlideTipView(true) came before build; otherwise mSlideTipTv stays
        // null.
        if (mShowSlideView) {
            mSlideTipTv = new TextView(getContext());
            mSlideTipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            mSlideTipTv.setText("左滑开始阅读");
            mSlideTipTv.setIncludeFontPadding(false);
            mSlideTipTv.setGravity(Gravity.CENTER);
            // Must follow the TextView's creation because it writes straight to mSlideTipTv.
            updateSlideTipTvColorByNightMode();
            mSlideTipTv.setCompoundDrawablePadding(Util.dipToPixel2(10));
            mSlideTipTv.setPadding(Util.dipToPixel2(18), Util.dipToPixel2(10), Util.dipToPixel2(20),
                    Util.dipToPixel2(10));
            mSlideTipTv.setBackground(getSlideTipDrawable());
            LinearLayout.LayoutParams slideTipTvParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            slideTipTvParam.gravity = Gravity.CENTER_HORIZONTAL;
            slideTipTvParam.bottomMargin = Util.dipToPixel(getContext(), 10);
            mSlideTipTv.setLayoutParams(slideTipTvParam);
            addButtom(mSlideTipTv, 0);
        }
        // TTS entry sits at the right edge above the progress panel, with the red dot layered over
        // its top-right corner.
        ttsLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams ttsParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ttsParam.gravity = Gravity.RIGHT;
        ttsParam.rightMargin = Util.dipToPixel2(20);
        ttsParam.bottomMargin = Util.dipToPixel2(10);
        ttsLayout.setLayoutParams(ttsParam);

        mTTSEntranceView = new ImageView(getContext());
        mTTSEntranceView.setImageResource(ReadMenuAdapter.getTtsImgRes());
        mTTSEntranceView.setLayoutParams(
                new FrameLayout.LayoutParams(Util.dipToPixel2(48), Util.dipToPixel2(48)));
        ttsLayout.addView(mTTSEntranceView);

        redPointView = new View(getContext());
        FrameLayout.LayoutParams redPointParam = new FrameLayout.LayoutParams(Util.dipToPixel2(10), Util.dipToPixel2(10));
        redPointParam.gravity = Gravity.RIGHT;
        redPointParam.rightMargin = redPointParam.topMargin = Util.dipToPixel2(1);
        redPointView.setLayoutParams(redPointParam);
        // Starts invisible; redPointListener receives the dot through onViewShow and decides
        // whether to show it.
        redPointView.setVisibility(View.INVISIBLE);
        redPointView.setBackground(createTtsRedDot());
        ttsLayout.addView(redPointView);

        addButtom(ttsLayout, 0);
        if (redPointListener != null) {
            redPointListener.onViewShow(9, redPointView);
        }
    }

    /**
     * Left empty; the panel's background is the resource set on progressLayout in build and in
     * setResourceByNightOrDay.
     */
    @Override
    public void addBottomBackground() {
    }

    /**
     * For online books, a touch inside the band from the bottom layout's top to 10 dp below
     * ttsLayout's bottom counts as outside unless the TTS button is visible and x is at or right
     * of its left edge. E.g. a tap in that band left of the button returns false, so it falls
     * through to the page.
     */
    @Override
    public boolean contains(float x, float y) {
        boolean in = super.contains(x, y);
        if (mIsOnlineBook && in && ttsLayout != null) {
            float top = y - mButtomLayout.getTop();
            if (top > 0 && top < ttsLayout.getBottom() + Util.dipToPixel(getContext(), 10)) {
                if (ttsLayout.getVisibility() != VISIBLE) {
                    return false;
                }
                if (x < ttsLayout.getLeft()) {
                    return false;
                }
            }
        }
        return in;
    }

    /**
     * For item 14 this rewrites the MenuItem's own name and image to show the mode a tap switches
     * to: night wording and icon while in day mode, day wording and icon while in night mode.
     */
    private View createMenuItemView(final MenuItem item) {
        if (item == null) {
            return null;
        }
        final LinearLayout menuItemView = (LinearLayout) mInflater.inflate(R.layout.read_menu_item, null);
        TextView textView = (TextView) menuItemView.findViewById(R.id.menu_item_text);
        ImageView_TH imageView = (ImageView_TH) menuItemView.findViewById(R.id.menu_item_image);

        switch (item.mId) {
            case 1:
                Util.setContentDesc(menuItemView, "settings_button");
                break;
            case 5:
                Util.setContentDesc(menuItemView, "catalogue_button");
                break;
            case 14:
                if (!nightMode) {
                    item.mName = APP.getString(R.string.menu_setting_read_mode_night);
                    item.mImageId = R.drawable.icon_read_item_night;
                    Util.setContentDesc(menuItemView, "night_mode_button");
                } else {
                    item.mName = APP.getString(R.string.menu_setting_read_mode_day);
                    item.mImageId = R.drawable.icon_read_item_day;
                    Util.setContentDesc(menuItemView, "daylight_mode_button");
                }
                break;
            default:
                break;
        }

        textView.setText(item.mName);
        // Uses the same getImageIdByNDMode call that setMenuIconByNDMode repeats when the theme
        // changes.
        imageView.setBackgroundResource(item.getImageIdByNDMode());
        menuItemView.setTag(item);
        menuItemView.setVisibility(item.mVISIBLE);
        return menuItemView;
    }

    /**
     * The dot is drawn from a 5 dp value in the adapter's red-point color and fills the 10 dp
     * redPointView.
     */
    private Drawable createTtsRedDot() {
        return ShapeDrawableFactory.createCircle(Util.dipToPixel2(5),
                ReadMenuAdapter.getTTSRedPointColor());
    }

    /**
     * Rounded with an 18 dp value, using a darker, opaque color in night mode.
     */
    public Drawable getSlideTipDrawable() {
        return Util.getShapeRoundBg(0, 0,
                Util.dipToPixel2(18), Color.parseColor(nightMode ? "#FF090909" : "#B3000000"));
    }

    /**
     * In page mode the range is taken from the reader only when the page count is positive and the
     * current index is non-negative; otherwise the earlier values stay. In percent mode a position
     * of 0.4237 becomes 4237. Must run before build and before any onChangeDivideStatus, which
     * reads reader and percentFormat.
     */
    public void initWindowReadProgress(core reader, boolean pageMode, int min, int muilt) {
        // Two decimal places, used for the percent text in setPagePercent.
        percentFormat = new DecimalFormat("0.00");
        this.reader = reader;
        this.pageMode = pageMode;
        if (pageMode) {
            if (reader.getBookPageCount() > 0) {
                mMaxValue = reader.getBookPageCount() - 1;
            }
            if (reader.getPageIndexCur() >= 0) {
                mCurProgress = reader.getPageIndexCur();
            }
        } else {
            mMaxValue = maxProgress;
            mCurProgress = (int) (reader.getPositionPercent() * maxProgress);
        }
        divideFinished = reader.isDividePageFinished();
        mMuilt = muilt;
        mMinValue = min;
    }

    /**
     * Recomputes the range the same way as initWindowReadProgress, then refreshes the seek bar and
     * labels; seekBar and progressTextView must already exist.
     */
    public void onChangeDivideStatus(int min) {
        if (pageMode) {
            if (reader.getBookPageCount() > 0) {
                mMaxValue = reader.getBookPageCount() - 1;
            }
            if (reader.getPageIndexCur() >= 0) {
                mCurProgress = reader.getPageIndexCur();
            }
        } else {
            mMaxValue = maxProgress;
            mCurProgress = (int) (reader.getPositionPercent() * maxProgress);
        }
        divideFinished = reader.isDividePageFinished();
        // Percent mode does not depend on pagination, so it refreshes even while pages are still
        // being split.
        if (divideFinished || !pageMode) {
            seekBar.setEnabled(true);
            // A temporary chapter hides the progress text and shows a fixed placeholder as its
            // name.
            if (reader.isTempChapterCur()) {
                progressTextView.setVisibility(View.GONE);
                setChapName("附章");
            } else {
                // E.g. page index 4 of max 99 shows "5/100", and the seek bar is reset to the new
                // range and position.
                setPagePercent(mCurProgress, mMaxValue);
                seekBar.setSeekParam(mMaxValue, mMinValue, mCurProgress);

                curChapterName = reader.getChapterNameCur();
                // A null current chapter name falls back to the same placeholder used for
                // temporary chapters.
                if (curChapterName == null) curChapterName = "附章";
                setChapName(curChapterName);

                seekBar.setVisibility(View.VISIBLE);
                if (chapterNameView != null) chapterNameView.setVisibility(View.VISIBLE);

                if (mMaxValue >= 0) {
                    progressTextView.setVisibility(View.VISIBLE);
                } else {
                    progressTextView.setVisibility(View.INVISIBLE);
                }

            }
        } else {
            // Page mode still paging: the seek bar is not re-enabled, and the text shows the
            // being-paged string.
            progressTextView.setVisibility(View.VISIBLE);
            progressTextView.setText(APP.getString(R.string.being_paged));
        }
    }

    /**
     * Does nothing before initWindowReadProgress has supplied a reader.
     */
    public void refreshChapUI() {
        if (reader == null)
            return;
        String name = reader.getChapterNameCur();
        if (name != null) {
            curChapterName = name;
            setChapName(curChapterName);
        } else {
            setChapName("");
        }
        onChangeDivideStatus(0);
    }

    public void setIWindowMenu(IWindowMenu menuListener) {
        this.menuListener = menuListener;
    }

    public void setListenerChangeSeek(SeekChangeListener changeSeekListener) {
        this.changeSeekListener = changeSeekListener;
    }

    /**
     * Re-applies each item's icon for the current mode; children without a MenuItem tag are
     * skipped.
     */
    public void setMenuIconByNDMode() {
        if (isNotNull(menuItemContainer) && menuItemContainer.getChildCount() > 0) {
            for (int i = 0; i < menuItemContainer.getChildCount(); i++) {
                ViewGroup menuItemView = (ViewGroup) menuItemContainer.getChildAt(i);
                if (menuItemView == null || !(menuItemView.getTag() instanceof MenuItem))
                    continue;
                MenuItem item = (MenuItem) menuItemView.getTag();
                ImageView_TH imageView = (ImageView_TH) menuItemView.findViewById(R.id.menu_item_image);
                if (imageView != null) {
                    imageView.setBackgroundResource(item.getImageIdByNDMode());
                }
            }
        }
    }

    public void setMenus(ArrayList<MenuItem> menus) {
        this.menus = menus;
    }

    public void setNightCheck(boolean nightCheck) {
        nightMode = nightCheck;
    }

    public void setListenerSeekBtnClick(ListenerSeekBtnClick l) {
        seekBtnClickListener = l;
    }

    public void setPreNextClickListener(View.OnClickListener l) {
        preNextClickListener = l;
    }

    public void setIRedPointListener(WindowMenu_Bar.IRedPointListener listener) {
        this.redPointListener = listener;
    }

    /**
     * Sets the range without a reader; like initWindowReadProgress, it only affects the seek bar
     * when build runs after it.
     */
    public void setProgress(int max, int min, int progress) {
        mMaxValue = max;
        mMinValue = min;
        mCurProgress = progress;
    }

    /**
     * resetView must be non-null, and preNextClickListener should already be set, because its
     * clicks are routed there with the "Reset" tag. The closing onChangeDivideStatus call needs
     * reader, seekBar and percentFormat.
     */
    public void setReadJumpRemind(View readJumpView, ImageView resetView,
                                  TextView tvChapterName, TextView tvProgress) {
        this.readJumpView = readJumpView;
        this.resetView = resetView;
        this.chapterNameView = tvChapterName;
        this.progressTextView = tvProgress;
        this.resetView.setTag("Reset");
        this.resetView.setOnClickListener(preNextClickListener);

        onChangeDivideStatus(0);
    }

    /**
     * Reloads themed resources after a day/night change; views not yet built are skipped by the
     * null checks.
     */
    public void setResourceByNightOrDay() {
        if (isNotNull(progressLayout)) {
            progressLayout.setBackgroundResource(ReadMenuAdapter.getReadMenuProgressBgRes());
        }
        if (isNotNull(seekBar)) {
            seekBar.setThumbDrawable(ReadMenuAdapter.getReadMenuSeekBarThumbDrawable());
            seekBar.setProgressDrawable(ReadMenuAdapter.getReadMenuBgDrawable(),
                    ReadMenuAdapter.getReadMenuSeekBarProgressDrawable());
        }
        if (isNotNull(menuItemContainer)) {
            menuItemContainer.setBackgroundColor(ReadMenuAdapter.getBottomMenuLayoutBgColor());
            setMenuIconByNDMode();
        }
        if (isNotNull(mTTSEntranceView)) {
            mTTSEntranceView.setImageResource(ReadMenuAdapter.getTtsImgRes());
        }
        if (isNotNull(redPointView)) {
            redPointView.setBackground(createTtsRedDot());
        }
    }

    public boolean isNotNull(View view) {
        return view != null;
    }

    public void setShowSlideTipView(boolean showSlideTipView) {
        mShowSlideView = showSlideTipView;
    }

    /**
     * No-op when the slide tip was never built.
     */
    public void setSlideTipViewVisibility(int visibility) {
        if (mSlideTipTv != null)
            mSlideTipTv.setVisibility(visibility);
    }

    /**
     * The arrow icon and the text share one color: dark in night mode and white in day mode.
     */
    public void updateSlideTipTvColorByNightMode() {
        Drawable left = APP.getResources().getDrawable(R.drawable.ic_menu_slide_left);
        Drawable drawable = DrawableCompat.wrap(left);
        int color = Color.parseColor(nightMode ? "#333333" : "#FFFFFF");
        DrawableCompat.setTint(drawable, color);
        mSlideTipTv.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
        mSlideTipTv.setTextColor(color);
    }

    /**
     * When the read config's mLanguage flag is set, non-empty names go through
     * core.convertStrFanJian; empty names are shown unchanged.
     */
    private void setChapName(String name) {
        if (chapterNameView != null) {
            if (!TextUtils.isEmpty(name)) {
                if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                    name = core.convertStrFanJian(name, 1);
                }
            }
            chapterNameView.setText(name);
        }
    }


    /**
     * Page mode shows 1-based "current/total", e.g. index 0 of max 9 gives "1/10". Percent mode
     * scales to hundredths of a percent and floors: value 1 of max 3 gives 3333.33, floored to
     * 3333, shown as "33.33%". Flooring never rounds up, so 9999.9 shows 99.99%.
     */
    @SuppressLint("SetTextI18n")
    private void setPagePercent(int pageIndex, int maxPage) {
        if (progressTextView != null) {
            if (pageMode) {
                progressTextView.setText((pageIndex + 1) + "/" + (maxPage + 1));
            } else {
                double percent = pageIndex * 10000f / maxPage;
                percent = Math.floor(percent);
                progressTextView.setText(percentFormat.format(percent / 100) + "%");
            }
        }
    }

}
