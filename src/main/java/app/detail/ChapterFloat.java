/*
 * Shows a gold-coin task prompt on the reading page as two views, a bottom text line and a
 * bottom-right float, and claims the reward when either is tapped. setChapterInfo stores the
 * chapter's task data and calls requestTask. requestTask loads the task status through AdApi,
 * calls show, and posts refreshRunnable on the fragment's handler using the first value in
 * nextDelays; after a failure it retries in five minutes. show builds the views only when the
 * float setting is on, the reader is on the last page, the status is available and the
 * lastShowTime throttle has passed. A successful claim removes both views. The views are created
 * once and share one click listener.
 */
package app.detail;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.task.common.CommonGoldCoinDialog;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.TaskFloatLayout;

import gold.task.AdApi;
import gold.task.ChapterData;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理阅读页中金币任务“底部文字/右下气泡”的展示逻辑。
 *
 * 负责：拉取数据、展示/隐藏两个 view、倒计时刷新、领取成功后隐藏并提示获得的金币。
 */
public class ChapterFloat {

    public static final String TAG = "BookBrowserFloat";
    /**
     * Supplies the task, status, float info and minShowInterval; requestTask replaces the status
     * after each successful load.
     */
    public ChapterData pageInfo;

    public AdApi taskApi;
    public BookBrowserFragment fragment;
    public TextView adTextView;
    public TaskFloatLayout taskLayout;
    /**
     * Set together with totalPages by setPageProgress. show needs currentPage >= totalPages - 1,
     * so with 10 pages only index 9 or higher qualifies, and totalPages 0 never shows.
     */
    public int currentPage; //当前页数
    public int totalPages; // 总页数
    /**
     * Static, so the throttle is shared by every instance. It holds uptime in ms, and 0 means
     * nothing has been shown yet. Example: minShowInterval 60000 and a last show 30000 ms ago
     * means show returns early.
     */
    public static long lastShowTime; // 上一次显示时间
	/**
	 * Base bottom margin for both views; the text line adds 5dp to it and the float adds 24dp.
	 */
	public int bottomOffset;
	public ChapterFloat(@NonNull BookBrowserFragment fragment){
		this.fragment = fragment;
        this.taskApi = new AdApi();
	}

    /**
     * 点击后领取奖励
     */
    private void claimReward() {
        // Needs an available status, otherwise it shows the network-error toast. On success it
        // removes both views, marks the status claimed, and picks a toast or a coin dialog by the
        // fragment's mode. On failure it re-enables the views that the click listener disabled, so
        // the user can tap again.
        if(pageInfo == null ||pageInfo.status == null ||!pageInfo.status.isAvailable()) {
            PluginRely.showToast("网络异常，稍后重试");
            return;
        }
        taskApi.claim(pageInfo.status, new AdApi.ClaimCallback() {
            @Override
            public void onSuccess(final int rewardGold, int adBonus) {
                removeViews();
                if (pageInfo != null && pageInfo.status != null){
                    pageInfo.status.markClaimed();
                }

                if(fragment.isRewardToastMode()){
                    PluginRely.showToast("恭喜您获得"+rewardGold+"金币");
                } else {
                    new CommonGoldCoinDialog(PluginRely.getCurrActivity(),0,rewardGold,adBonus).show();
                }
            }

            @Override
            public void onClaimFailed() {
                PluginRely.showToast("网络异常，稍后重试");
                if (adTextView != null) {
                    adTextView.setEnabled(true);
                }
                if (taskLayout != null) {
                    taskLayout.setEnabled(true);
                }
            }
        });
    }

    /**
     * 移除底部文案与任务悬浮窗。
     */
    private void removeViews() {
        // Nulling the fields makes the next show rebuild the views. The infobar text is cleared,
        // and auto-scroll is re-posted, only when show had set it.
        Util.removeView(adTextView);
        Util.removeView(taskLayout);
        adTextView = null;
        taskLayout = null;
        if(!TextUtils.isEmpty(JNIPaintInfobar.replaceIdeaText)) {
            JNIPaintInfobar.replaceIdeaText =null;
            fragment.postAutoScroll();
        }
    }

    /**
     * 设置底部偏移，并更新底部文字与任务悬浮窗的下边距。
     */
    public void setBottomOffset(int bottomOffset) {
        // Uses the same offsets as show. Example: an offset of 100px at density 2 gives the text a
        // bottom margin of 110px and the float 148px.
        this.bottomOffset = bottomOffset;
        if(adTextView != null){
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) adTextView.getLayoutParams();
            if(layoutParams != null){
                layoutParams.bottomMargin = bottomOffset + Util.dipToPixel(adTextView.getContext(), 5);
                adTextView.setLayoutParams(layoutParams);
            }
        }
        if(taskLayout != null){
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) taskLayout.getLayoutParams();
            if(layoutParams != null){
                layoutParams.bottomMargin = bottomOffset + Util.dipToPixel(taskLayout.getContext(), 24);
                taskLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Kept as one field so that postRefresh and cancelRefresh remove the same instance, which
     * keeps at most one refresh pending.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            requestTask();
        }
    };

    /**
     * 写 Handler 定时任务：用于失败重试及下次任务时间的倒计时刷新。
     */
    private void postRefresh(long delay) {
        // Removing before posting stops repeated loads from stacking timers; with no handler,
        // nothing is scheduled.
        Handler handler = fragment.getHandler();
        if(handler!= null) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, delay);
        }
    }

    /**
     * 停止倒计时刷新回调
     */
    public void cancelRefresh(){
        // Drops the pending refresh only; a load already in flight still calls show when it
        // returns.
        Handler handler = fragment.getHandler();
        if(handler!= null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * 设置阅读进度，进度满足需求时候尝试展示
     */
    public void setPageProgress(int current, int total){
        this.currentPage = current;
        this.totalPages = total;
        show();
    }

    /**
     * 根据悬浮开关更新可见性
     */
    public void updateVisibility() {
        if(ConfigMgr.getInstance().getGeneralConfig().mShowFloat) {
            show();
        }else {
            removeViews();
        }
    }

    /**
     * 填充数据，然后拉取任务状态
     */
    public void setChapterInfo(ChapterData info){
        // Replaces the data and reloads. If the new load has no next delay, any refresh posted
        // earlier stays pending.
        this.pageInfo = info;
        requestTask();
    }

    /**
     * 按照现在的数据更新页面
     */
    public void show() {
        // Returns early on any failed precondition. When all pass, it updates the existing views
        // or builds them, then stamps lastShowTime and logs an exposure event.
        if(!ConfigMgr.getInstance().getGeneralConfig().mShowFloat) {
            return;
        }
        // 进度没到不显示
        if(currentPage < totalPages -1 || totalPages == 0) {
            return;
        }
        
        if (pageInfo == null || pageInfo.task == null ||pageInfo.status == null ||!pageInfo.status.isAvailable()) {
            return;
        }
        
        // 节流：如果要求的间隔时间还未到，则不显示
        if(lastShowTime != 0 && pageInfo.minShowInterval > SystemClock.uptimeMillis() - lastShowTime) {
            return;
        }

        View.OnClickListener listener;
        // The views are built only once. If the fragment has no ad_chapter_start container,
        // nothing is shown.
        if(taskLayout == null){
            ViewGroup contentView = (ViewGroup) fragment.findViewById(R.id.ad_chapter_start);
            if(contentView == null){
                return;
            }
            Context context = contentView.getContext();
            int adTextBottomMargin = Util.dipToPixel(context, 5);
            int textBottomMargin = bottomOffset + adTextBottomMargin;
            int adPaddingHorizontal = Util.dipToPixel(context, 6);
            int adHeight = Util.dipToPixel(context, 14);
            int taskFloatMarginEnd = Util.dipToPixel(context, 10);
            int textFloatBottomMargin = bottomOffset + Util.dipToPixel(context, 24);

            // The quick-click guard drops rapid repeat taps. Both views are disabled before
            // claiming, so a second tap can't claim again. JSON errors are ignored, and
            // trackViewOnClick runs either way.
            listener = new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if (!PluginRely.inQuickClick()) {
                        // 避免重复点击
                        if (adTextView != null) {
                            adTextView.setEnabled(false);
                        }
                        if (taskLayout != null) {
                            taskLayout.setEnabled(false);
                        }

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("page",fragment.getFragmentScreenName());
                            jsonObject.put("block","item");
                            // Compares the tapped view with the field to tell the text line from
                            // the float for the tracking position.
                            if(v == adTextView) {
                                jsonObject.put("position","底部文字");
                            }else {
                                jsonObject.put("position","右下气泡");
                            }
                            jsonObject.put("content","金币任务");
                            jsonObject.put("book_id",fragment.getBookIdText());
                            jsonObject.put("chapter_number",fragment.getCurrentPosition());
                        } catch (JSONException e) {
                        }
                        MineRely.sensorsTrack("click_Item",jsonObject);

                        claimReward();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };

            //底部提示条文字
            TextView adTextView = new TextView(context);
            adTextView.setGravity(Gravity.CENTER);

            adTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
            adTextView.setPadding(adPaddingHorizontal, 0, adPaddingHorizontal, 0);
            adTextView.setAlpha(0);
            FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, adHeight);
            adLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            adLayoutParams.topMargin = adTextBottomMargin;
            adLayoutParams.bottomMargin = textBottomMargin;
            contentView.addView(adTextView, adLayoutParams);
            // The local variable shadows the field; this assignment is what makes the later code
            // and removeViews see the new view.
            this.adTextView = adTextView;
            adTextView.setOnClickListener(listener);

            //任务悬浮窗
            TaskFloatLayout task = new TaskFloatLayout(context);
            FrameLayout.LayoutParams taskParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            taskParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            taskParams.bottomMargin = textFloatBottomMargin;
            taskParams.rightMargin = taskFloatMarginEnd;
            contentView.addView(task, taskParams);
            this.taskLayout = task;
            task.setOnClickListener(listener);
        }

        // Runs on every show, so night mode, float info and task data on existing views are kept
        // current.
        taskLayout.setNightMode(PluginRely.getEnableNight());
        taskLayout.setFloatInfo(pageInfo.floatInfo);
        taskLayout.setTask(pageInfo.task);
        // The tip text is also stored as the infobar's replacement text, and auto-scroll is
        // re-posted; removeViews undoes this. An empty tip leaves the text line unchanged.
        if(!TextUtils.isEmpty(pageInfo.task.tipText)){
            adTextView.setText(pageInfo.task.tipText);
            JNIPaintInfobar.replaceIdeaText = pageInfo.task.tipText;
            fragment.postAutoScroll();
        }

        taskLayout.show();
        // Stamped only after a full show, so early returns do not restart the throttle.
        lastShowTime = SystemClock.uptimeMillis();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page",fragment.getFragmentScreenName());
            jsonObject.put("block","item");
            jsonObject.put("position","底部文字/右下气泡");
            jsonObject.put("content","金币任务");
            jsonObject.put("book_id",fragment.getBookIdText());
            jsonObject.put("chapter_number",fragment.getCurrentPosition());
        } catch (JSONException e) {
        }
        MineRely.sensorsTrack("get_Item",jsonObject);
    }

    /**
     * 拉取当前任务的状态，成功后更新展示并按下次任务时间定时刷新
     */
    private void requestTask() {
        // Without a task id nothing loads and no refresh is scheduled.
        if(pageInfo == null || pageInfo.task == null){
            return;
        }
        taskApi.loadStatus(pageInfo.task.id,new AdApi.ContentCallback() {
            @Override
            public void onLoadFailed() {
                // On failure show still runs with the old status.
                show();
                // 拉取失败后延迟5分钟重新尝试拉取最新任务
                scheduleRefresh(ChapterFloat.this,300000L);
            }

            @Override
            public void onLoaded(@NonNull ChapterData.AdContent totalStatus) {
                if(pageInfo != null){
                    // The status is stored only if pageInfo is still set.
                    pageInfo.status = totalStatus;
                }
                show();
                //设置下次的刷新时间,没有下次任务时间，不继续刷新
                List<Long> nextT = totalStatus.nextDelays;
                if(nextT == null || nextT.size() == 0){
                    return;
                }
                // Only the first entry is used, and it is passed to postDelayed as a delay in ms:
                // 900000 refreshes in 15 minutes.
                long next15MinutesTimestamp = nextT.get(0);
                scheduleRefresh(ChapterFloat.this,next15MinutesTimestamp);
            }
        });
    }

    /**
     * 延迟刷新的简单封装。
     */
    private static void scheduleRefresh(ChapterFloat float2, long countDown2) {
        float2.postRefresh(countDown2);
    }

    /**
     * Updates the float's night mode only if the float exists; the text line is not touched.
     */
    public void applyNightMode() {
        if (taskLayout != null) {
            taskLayout.setNightMode(PluginRely.getEnableNight());
        }
    }
}
