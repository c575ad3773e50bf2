/*
 * Builds the shelf's top banner: a horizontal RecyclerView pager with a dot indicator, an
 * empty-state image and a welfare text row stacked vertically. setDatas switches between the empty
 * and filled states, sizes the indicator, feeds the adapter and moves the pager to the first page.
 * Auto-play works by posting AutoLoopTask on this view with a delay of interval ms; the task keeps
 * re-posting itself while scheduled is true. A touch-down pauses the loop and a release resumes
 * it. canLoop is forced off whenever the data holds at most one item.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.tools.Util;

import h5.TtsCallback;
import h5.DelayHandler;
import h5.BuildVersionProvider;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShelfTopBanner extends LinearLayout {
    public BannerViewPager viewPager;
    public BannerIndicatorView indicator;
    public TextView welfareText, welfareDesText;
    public View signLine;
    public View.OnClickListener welfareClickListener;
    public TtsCallback adapter;
    public BuildVersionProvider pageHelper;
    public ImageView emptyView;

    public List<IMultiData> datas;
    public AutoLoopTask loopTask;
    /**
     * A value of -1 or any non-positive interval means no auto-play, because scheduleLoop returns
     * early for delays of zero or less.
     */
    public long interval = -1;
    public boolean canLoop = true;
    /**
     * scheduled is true while a loop task is pending. touchPaused is set whenever a loop is
     * scheduled and marks that a touch release should restart it.
     */
    public boolean scheduled, touchPaused = false;

    public ShelfTopBanner(Context context) {
        this(context, null);
    }

    public ShelfTopBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfTopBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.x1);
        canLoop = mTypedArray.getBoolean(1, true);
        interval = mTypedArray.getInteger(0, -1);
        mTypedArray.recycle();
        initView(context);
    }

    // 检查是否应该支持循环播放
    private void checkLoopable() {
        // This can only switch looping off, never on, and a null list leaves the flag unchanged.
        // Once it is cleared, looping comes back only through setCanLoop(true) with more than one
        // item.
        if (datas != null && datas.size() <= 1)
            canLoop = false;
    }

    /**
     * Reconciles the timer with the flag: it starts when looping is allowed but not yet scheduled,
     * and stops when looping is disallowed but still scheduled.
     */
    private void updateAutoScroll() {
        if (canLoop && !scheduled)
            startAutoScroll();
        else if (!canLoop && scheduled)
            stopAutoScroll();
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.include_banner_shelf_viewpager, this, true);
        viewPager = view.findViewById(R.id_2.id_bannerViewPager);
        indicator = view.findViewById(R.id_2.Id_indicator);
        emptyView = view.findViewById(R.id_2.Id_empty_View);
        welfareText = view.findViewById(R.id_2.welfare_tv);
        welfareDesText = view.findViewById(R.id_2.welfare_des_tv);
        signLine = view.findViewById(R.id_2.shelf_sign_line);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Returns milliseconds per pixel; at density 2 this is 0.25 ms per pixel,
                        // so a 1080 px page scrolls in about 270 ms.
                        return 0.5f / displayMetrics.density;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        welfareText.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Forwards to whatever listener setGetWelfListener stored, then records the click
                // for analytics.
                if (welfareClickListener != null) {
                    welfareClickListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        viewPager.setLayoutManager(layoutManager);
        pageHelper = new BuildVersionProvider();
        // The task holds the banner only weakly, so a pending post does not keep it reachable.
        loopTask = new AutoLoopTask(this);

        initAdapter();
    }

    private void initAdapter() {
        adapter = new TtsCallback();
        viewPager.setAdapter(adapter);
        pageHelper.attach(viewPager, indicator);
    }

    private void scrollToPage(int page) {
        // When looping, the page is shifted by one full data length; with 4 items, page 0 becomes
        // adapter position 4. Without looping, the raw page is used.
        int scrollPosition = page + datas.size() * 1;
        pageHelper.setCurrentPosition(canLoop ? scrollPosition : page);
        viewPager.scrollToPosition(canLoop ? scrollPosition : page);
    }

    private void stopScheduled(boolean internal) {
        // An internal stop, from a touch-down, keeps touchPaused so the release restarts the loop.
        // An external stop clears it so later touches do not restart anything.
        if (!internal && touchPaused)
            touchPaused = false;
        if (scheduled) {
            scheduled = false;
            removeCallbacks(loopTask);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Resuming on release reposts the task with the full interval, so the next page turn comes
        // one interval after the finger lifts.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ||
                action == MotionEvent.ACTION_OUTSIDE) {
            if (touchPaused)
                scheduleLoop(interval);
        } else if (action == MotionEvent.ACTION_DOWN) {
            if (touchPaused)
                stopScheduled(true);
        }
        // The event is always passed on, so child views such as the pager still receive every
        // touch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 获取当前位置
     *
     * @return 当前位置
     */
    public int getRealPosition() {
        return pageHelper.getRealPosition();
    }

    /**
     * 是否允许循环播放
     *
     * @return Boolean 值
     */
    public boolean isCanLoop() {
        return canLoop;
    }

    /**
     * 开启自动轮播
     */
    public void startAutoScroll() {
        scheduleLoop(interval);
    }

    /**
     * 开启自动轮播
     *
     * @param delayTimeInMills 轮播间隔时间
     */
    public void scheduleLoop(long delayTimeInMills) {
        if (delayTimeInMills <= 0)
            return;

        // Cancelling an existing schedule goes through stopAutoScroll, which clears touchPaused,
        // but the flag is set again below once the new schedule is posted.
        if (scheduled)
            stopAutoScroll();

        // 检查是否满足循环播放条件，如果不满足，自动修改为"不循环播放"
        checkLoopable();

        // 检查是否支持循环播放，如果不支持则不自动循环播放
        if (!canLoop)
            return;

        touchPaused = true;
        // The delay given here becomes the stored interval, so touch resumes and the task's
        // re-posts use it from then on.
        interval = delayTimeInMills;
        scheduled = true;// 标识已开启自动轮播
        postDelayed(loopTask, delayTimeInMills);
    }

    /**
     * 停止自动轮播
     */
    public void stopAutoScroll() {
        stopScheduled(false);
    }

    public void setCanLoop(boolean loop) {
        canLoop = loop;
        // A true argument can still end up false in checkLoopable when there is at most one item.
        // The adapter and pager position are then updated with the final value.
        if (adapter == null)
            initAdapter();
        checkLoopable();
        updateAutoScroll();
        adapter.setCanLoop(canLoop);
        // Re-seats the pager without animation: it uses the helper's current position when
        // looping, otherwise its real position.
        pageHelper.setCurrentItem(canLoop ? pageHelper.getCurrentPosition() : pageHelper.getRealPosition(), false);
    }

    /**
     * 设置 BannerView 数据
     *
     * @param data 数据集合
     */
    public void setDatas(List<IMultiData> data) {
        datas = data;
        // In the empty branch the adapter is updated without the null check used below; the
        // constructor has already created it through initView.
        if (Util.isNull(data)) {
            emptyView.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.GONE);
            signLine.setVisibility(View.GONE);
            stopAutoScroll();
            adapter.setDatas(datas, false);
        } else {
            emptyView.setVisibility(View.GONE);
            indicator.setVisibility(View.VISIBLE);
            signLine.setVisibility(View.VISIBLE);
            if (adapter == null)
                initAdapter();
            // The loop flag is settled before the adapter and the timer use it, so a single item
            // is never given looping data or an auto-play task.
            checkLoopable();
            // The indicator gets one dot per item with the first selected, matching the
            // scrollToPage(0) call that follows.
            indicator.setCount(datas.size(), 0);
            adapter.setDatas(datas, canLoop);
            updateAutoScroll();
            scrollToPage(0);
        }
    }

    /**
     * 设置 Item 单击监听器
     *
     * @param itemClickListener itemClickListener
     */
    public void setOnItemClickListener(DelayHandler itemClickListener) {
        if (adapter != null)
            adapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * 设置 ViewPager 切换监听器
     *
     * @param pageChangeListener pageChangeListener
     */
    public void setOnPageChangeListener(h5.AdStatusTracker pageChangeListener) {
        if (pageHelper != null)
            pageHelper.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * 设置点显示或隐藏
     *
     * @param visible true:可见,false:隐藏
     */
    public void setPointViewVisible(boolean visible) {
        if (indicator != null)
            indicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static class AutoLoopTask implements Runnable {
        public final WeakReference<ShelfTopBanner> bannerRef;

        public AutoLoopTask(ShelfTopBanner banner) {
            this.bannerRef = new WeakReference<>(banner);
        }

        @Override
        public void run() {
            final ShelfTopBanner banner = bannerRef.get();
            // Checking scheduled makes a task that fires after stopAutoScroll do nothing and post
            // nothing further.
            if (banner != null && banner.pageHelper != null && banner.scheduled) {
                // 执行自动播放逻辑
                int next = banner.pageHelper.getCurrentPosition() + 1;
                // Advances one position with animation and reposts itself with the current
                // interval, which keeps the loop running until scheduled is cleared.
                banner.pageHelper.setCurrentItem(next, true);
                banner.postDelayed(banner.loopTask, banner.interval);
            }
        }
    }

    public void setWelfText(String welfText) {
        if (welfareText != null) {
            welfareText.setText(welfText);
        }
    }

    public void setWelfDesText(String welfDesText) {
        if (welfareDesText != null) {
            welfareDesText.setText(welfDesText);
        }
    }

    public void setGetWelfListener(OnClickListener listener) {
        welfareClickListener = listener;
    }

    /**
     * 设置 ViewPager 默认加载图片
     *
     * @param icon 图片
     */
    public void setDefaultHolderBitmap(Bitmap icon) {
        if (emptyView != null)
            emptyView.setImageBitmap(icon);
    }

}
