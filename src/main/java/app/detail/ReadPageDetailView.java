/*
 * Builds and drives the book-detail card shown inside the reading page. It inflates a scrollable
 * layout whose skeleton placeholders stay visible until a BookDetailPresenter delivers a
 * BookDetailBean; bindBookInfo then swaps in the cover, title, author line, score, readers,
 * comment count, synopsis and tag chips. bindRedEnvelopes adds an optional reward-task block taken
 * from RedEnvelopeManager. Night or day styling follows the nightMode field and is reapplied by
 * refreshTheme whenever onThemeChanged sees the global night setting flip. Exposure analytics for
 * the task block wait, through pendingExposure, until both setBookInfo and a task are present, and
 * release drops the activity, view and data references.
 */
package app.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.BookDetailBean;
import com.torbedor.iReader.read.ui.bean.BookNavigationBean;
import com.torbedor.iReader.read.ui.bean.CardBookInfoBean;
import com.torbedor.iReader.read.ui.bean.CardStarLikeBean;
import com.torbedor.iReader.read.ui.bean.TagBean;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.task.gold2.bean.TaskResponseBean;
import com.torbedor.iReader.task.gold2.listener.ITaskUploadListener;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.ExpandTextView;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.ReadPageScrollView;
import com.torbedor.iReader.ui.view.widget.FlowLayout;

import abtest.AbTestHelper;
import analytics.SensorsHelper;
import bookdetail.BookDetailPresenter;
import redenvelope.RedEnvelopeTask;
import gold.task.RedEnvelopeManager;
import app.redenvelope.RedEnvelopeDialog;
import theme.ColorParser;
import util.BitmapFetcher;
import util.NetworkUtil;
import withdraw.RedEnvelopeTracker;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读页面介绍
 */
public class ReadPageDetailView implements BookDetailPresenter.BookDetailListener, View.OnClickListener {

    /**
     * Cached detail bean. When it is non-null and isValid, loadBookDetail skips the presenter
     * request and only refreshes the reward block; release sets it to null.
     */
    public BookDetailBean bookDetail;
    /**
     * Set only by setBookInfo and read only into reward-task analytics payloads. Both stay 0 until
     * setBookInfo runs, and they are separate from the string id given to loadBookDetail.
     */
    public int bookId, chapterNumber;

    /**
     * Snapshot of PluginRely.getEnableNight() taken in initViews. onThemeChanged compares it with
     * the live setting and flips it, so every styling method reads this field rather than the
     * global setting.
     */
    public boolean nightMode; // 是否是夜间模式
    public Activity activity;
    /**
     * Origin label copied into every analytics payload and into the Bundle of pages launched from
     * the tag and navigation chips.
     */
    public String fromPage;
    /**
     * Created lazily on the first real load and reused afterwards; release sets it to null, so the
     * next load creates a fresh one.
     */
    public BookDetailPresenter presenter;

    // 视图 begin
    public ReadPageScrollView scrollView;
    public View detailLayout;
    public MultiShapeView cover;
    public TextView titleName;
    public TextView author;
    public LinearLayout scoreReadLayout;
    public ViewGroup scoreLayout;
    public TextView score, commentNum, readingNum, readingNumTips;
    public TextView introduction;
    public ExpandTextView introductionTxt;
    public FlowLayout tagsLayout;
    public View divider1, divider2, divider3; // 分割线
    /**
     * Skeleton blocks that stand in for the real fields until bindBookInfo hides them.
     * applyNightBackground gives them a faint fill for each theme.
     */
    public View titleNamePlaceholder, authorPlaceholder, scorePlaceholder,
            commentNumPlaceholder, readingNumPlaceholder, readingNumTipsPlaceholder,
            bookInfoPlaceholderViews, introductionDialogPlaceholder, introductionTxtPlaceholder2, introductionTxtPlaceholder3;
    // 视图 end

    public View redEnvelopesLayout;
    public MultiShapeView redEnvelopesAuthorIv;
    public ViewGroup redEnvelopesContainer;
    public ImageView redEnvelopesCover;
    public TextView redEnvelopesTitle, redEnvelopesContent;
    public View redEnvelopesDivider;
    /**
     * Current reward task, or null when RedEnvelopeManager has none. A null value hides the block,
     * suppresses reward analytics and leaves refreshRedEnvelopeState doing nothing.
     */
    public RedEnvelopesTask redEnvelopesTask;
    /**
     * Reward dialog opened most recently. onVideoRedEnvelopeResult dismisses it before replacing
     * it, and release dismisses it if it is still showing.
     */
    public RedEnvelopeDialog rewardDialog;

    /**
     * Forwarded to scrollView inside initViews, so it must be assigned before initViews runs.
     */
    public ReadPageScrollView.ReadPageClickListener pageClickListener;
    /**
     * True when setBookInfo ran while no task was known yet. The next bindRedEnvelopes either
     * sends the deferred exposure event or, if there is still no task, drops it.
     */
    public boolean pendingExposure;

    /**
     * The listener is assigned before initViews because initViews passes pageClickListener
     * straight to the scroll view; reversing the two lines would register null.
     */
    public ReadPageDetailView(Activity activity, ReadPageScrollView.ReadPageClickListener clickListener) {
        this.activity = activity;
        pageClickListener = clickListener;
        initViews(activity);
    }

    /**
     * Records the ids used in analytics. If a task is already bound, it reports the exposure right
     * away; otherwise it defers the report through pendingExposure to bindRedEnvelopes.
     */
    public void setBookInfo(String fromPage, int bookId, int chapterNumber) {
        this.bookId = bookId;
        this.chapterNumber = chapterNumber;
        this.fromPage = fromPage;
        // reportRedEnvelopeEvent also requires the container to be visible, so this immediate
        // report can still send nothing.
        if (redEnvelopesTask != null) { // 上报数据信息
            reportRedEnvelopeEvent("get_Item");
        } else {
            pendingExposure = true;
        }
    }

    /**
     * Inflates the card, caches every child view, wires the three click targets and applies the
     * initial theme. It runs once, from the constructor.
     */
    private void initViews(Context context) {
        // The layout is inflated with no parent, so the root's XML layout params are not applied.
        // The FrameLayout params below supply match-parent size with 20dp side margins, a 33.7dp
        // top margin and a 30dp bottom margin.
        scrollView = (ReadPageScrollView) LayoutInflater.from(context).inflate(R.layout.read_page_detail_layout, null);
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ((FrameLayout.LayoutParams) params).leftMargin = ((FrameLayout.LayoutParams) params).rightMargin
                = Util.dipToPixel2(20);
        ((FrameLayout.LayoutParams) params).topMargin = Util.dipToPixel2(33.7f);
        ((FrameLayout.LayoutParams) params).bottomMargin = Util.dipToPixel2(30);
        scrollView.setLayoutParams(params);

        detailLayout = scrollView.findViewById(R.id.Id_detail_layout);
        cover = scrollView.findViewById(R.id.Id_detail_cover);
        titleName = scrollView.findViewById(R.id.Id_detail_title_name);
        author = scrollView.findViewById(R.id.Id_detail_author);
        scoreReadLayout = scrollView.findViewById(R.id.Id_detail_score_read_layout);
        scoreLayout = scrollView.findViewById(R.id.Id_detail_score_layout);
        score = scrollView.findViewById(R.id.Id_detail_score);
        commentNum = scrollView.findViewById(R.id.Id_detail_comment_num);
        readingNum = scrollView.findViewById(R.id.Id_detail_reading_num);
        readingNumTips = scrollView.findViewById(R.id.Id_detail_reading_num_tips);
        introduction = scrollView.findViewById(R.id.Id_detail_introduction);
        introductionTxt = scrollView.findViewById(R.id.Id_detail_introduction_txt);
        tagsLayout = scrollView.findViewById(R.id.Id_detail_tags);
        divider1 = scrollView.findViewById(R.id.Id_detail_divider_1);
        divider2 = scrollView.findViewById(R.id.Id_detail_divider_2);
        divider3 = scrollView.findViewById(R.id.Id_detail_divider_3);
        scrollView.setPageClickListener(pageClickListener);
        scrollView.setSupportBottomSliding(true); // 仅仅支持底部向上滑动

        redEnvelopesLayout = scrollView.findViewById(R.id.layout_read_envelopes);
        redEnvelopesAuthorIv = scrollView.findViewById(R.id.Id_red_envelopes_author_iv);
        redEnvelopesContainer = scrollView.findViewById(R.id.Id_red_envelopes_layout);
        redEnvelopesCover = scrollView.findViewById(R.id.Id_red_envelopes_cover);
        redEnvelopesTitle = scrollView.findViewById(R.id.Id_red_envelopes_title);
        redEnvelopesContent = scrollView.findViewById(R.id.Id_red_envelopes_content);
        redEnvelopesDivider = scrollView.findViewById(R.id.Id_red_envelopes_divider);

        titleNamePlaceholder = scrollView.findViewById(R.id.Id_detail_title_name_placeholder);
        authorPlaceholder = scrollView.findViewById(R.id.Id_detail_author_placeholder);
        scorePlaceholder = scrollView.findViewById(R.id.Id_detail_score_placeholder);
        commentNumPlaceholder = scrollView.findViewById(R.id.Id_detail_comment_num_placeholder);
        readingNumPlaceholder = scrollView.findViewById(R.id.Id_detail_reading_num_placeholder);
        readingNumTipsPlaceholder = scrollView.findViewById(R.id.Id_detail_reading_num_tips_placeholder);
        bookInfoPlaceholderViews = scrollView.findViewById(R.id.Id_detail_introduction_placeholder);
        introductionDialogPlaceholder = scrollView.findViewById(R.id.Id_detail_introduction_txt_placeholder1);
        introductionTxtPlaceholder2 = scrollView.findViewById(R.id.Id_detail_introduction_txt_placeholder2);
        introductionTxtPlaceholder3 = scrollView.findViewById(R.id.Id_detail_introduction_txt_placeholder3);

        // Chip spacing is 8dp both across and between rows of the flow layout.
        tagsLayout.setHorizontalSpacing(Util.dipToPixel2(8));
        tagsLayout.setVerticalSpacing(Util.dipToPixel2(8));

        // All three targets share this class's onClick, which tells them apart by reference
        // comparison with these fields.
        scoreLayout.setOnClickListener(this);
        introductionTxt.setOnClickListener(this);
        redEnvelopesContainer.setOnClickListener(this);

        // Read before refreshTheme so the first styling pass already matches the global night
        // setting. At this point styleTags finds no chips, and the reward block is styled from the
        // container's current clickability.
        nightMode = PluginRely.getEnableNight();
        refreshTheme();
    }

    @Override
    public void onBookDetailLoaded(BookDetailBean bookDetail) {
        // The bean is stored even when it is null. A null bean makes the next loadBookDetail call
        // request again instead of using the cache.
        this.bookDetail = bookDetail;
        // After release, scrollView is null, so a late presenter result is stored but never bound
        // to views.
        if (bookDetail != null && scrollView != null) {
            bindBookInfo();
            bindRedEnvelopes();
        }
    }

    /**
     * No handling on failure: the placeholders simply stay visible, and a later loadBookDetail
     * call will retry because no valid bean is cached.
     */
    @Override
    public void onLoadFailed() {

    }

    public View getView() {
        return scrollView;
    }

    /**
     * An empty id does nothing. A cached valid bean only re-fetches the reward task. Otherwise the
     * presenter request ends in onBookDetailLoaded on this same object.
     */
    public void loadBookDetail(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        if (bookDetail != null && bookDetail.isValid) {
            // 已经有书籍信息，不用加载书籍信息了，直接查获取红包数据
            bindRedEnvelopes();
            return;
        }
        if (presenter == null) {
            presenter = new BookDetailPresenter();
        }
        presenter.requestBookDetail(bookId, this);
    }

    /**
     * Precondition: bookDetail is non-null, which onBookDetailLoaded checks before calling. It
     * reads mCardBookInfoBean without a null check.
     */
    private void bindBookInfo() {
        // Placeholders are hidden and the real views shown in one pass, so the skeleton never
        // overlaps filled fields.
        Util.hideView(titleNamePlaceholder, authorPlaceholder, scorePlaceholder, commentNumPlaceholder,
                readingNumPlaceholder, readingNumTipsPlaceholder, bookInfoPlaceholderViews,
                introductionDialogPlaceholder, introductionTxtPlaceholder2, introductionTxtPlaceholder3);
        Util.showViews(titleName, author, score, commentNum, readingNum, readingNumTips, introduction,
                introductionTxt, tagsLayout);
        // 书籍的封面
        loadCover(bookDetail.mCardBookInfoBean.getPicUrl(), cover);

        // 标题名称
        titleName.setText(bookDetail.mCardBookInfoBean.getBookName());
        // 书籍作者
        author.setText(bookDetail.mCardBookInfoBean.getAuthor());
        // The line is built as author, " | ", category, a middle dot, then status. For example,
        // author A, category B and status C give "A | B・C".
        author.append(" | ");
        author.append(bookDetail.mCardBookInfoBean.getCategory());
        author.append("\u30fb");
        author.append(bookDetail.mCardBookInfoBean.getStatus());
        // 书籍的分数和在读人数等等
        CardStarLikeBean starLikeBean = bookDetail.attribute;
        // Defaults used when there is no attribute bean or its score is not positive: score 0.0,
        // readers "0", unit "人". The bean's reader count is ignored whenever its score is 0 or
        // below.
        double starScore = 0.0d;
        String readNum = "0";
        String readNumDesc = "人";
        if (starLikeBean != null && starLikeBean.mStarScore > 0) {
            starScore = starLikeBean.mStarScore;
            readNum = starLikeBean.mReadNum;
            readNumDesc = starLikeBean.mReadNumDesc;
        }
        score.setText(bookDetail.getScoreText(starScore));
        readingNum.setText(bookDetail.getReadNumText(readNum, readNumDesc));
        // 评论数量
        if (bookDetail.cardCircleBean == null || bookDetail.cardCircleBean.circleInfo == null ||
                TextUtils.isEmpty(bookDetail.cardCircleBean.circleInfo.totalNum) || "0".equals(bookDetail.cardCircleBean.circleInfo.totalNum)) {
            // Shown when the circle bean or its info is missing, or when totalNum is empty or "0".
            // Otherwise the raw count is prefixed, so totalNum "12" gives "12条评论".
            commentNum.setText("暂无评论");
        } else {
            commentNum.setText(bookDetail.cardCircleBean.circleInfo.totalNum + "条评论");
        }

        // 简介
        introductionTxt.setText(bookDetail.desc);
        // 标签列表
        if (tagsLayout.getChildCount() == 0) {
            // 需要添加进去
            BookNavigationBean navigation = bookDetail.mNavigationBean;
            // Chips are built only while the flow layout is empty, so re-binding the same card
            // does not duplicate them. A navigation chip, when present, is added before the tag
            // chips.
            if (navigation != null) {
                try {
                    if (scrollView != null)
                        tagsLayout.addView(createNavigationView(navigation));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            CardBookInfoBean cardBookInfoBean = bookDetail.mCardBookInfoBean;
            // Each tag gets its own chip and its own show_label event carrying fromPage and the
            // tag id. The per-tag catch discards failures silently, so one bad tag does not stop
            // the others.
            if (cardBookInfoBean != null && cardBookInfoBean.getTags() != null &&
                    cardBookInfoBean.getTags().size() > 0) {
                // 书籍标签
                for (TagBean tagBean : cardBookInfoBean.getTags()) {
                    try {
                        if (scrollView != null)
                            tagsLayout.addView(createTagView(tagBean));
                        JSONObject json = new JSONObject();
                        json.put("show_label_location", fromPage);
                        json.put("show_label_name", tagBean.id);
                        MineRely.sensorsTrack("show_label", json);
                    } catch (Exception e) {
                    }
                }
            }
            // Chips are created without theme backgrounds, so they must be styled here. styleTags
            // relies on each chip's setTag object to choose the right style.
            styleTags();
        }
    }

    // 获取红包任务
    private void bindRedEnvelopes() {
        // Each call replaces the cached task with whatever the manager currently returns for key
        // 30. The task can therefore vanish between loads, which hides the block.
        redEnvelopesTask = (RedEnvelopesTask) RedEnvelopeManager.getInstance()
                .getRedEnvelopeTask(30);
        logRedEnvelope("RedEnvelopesTask", "当前详情页--红包金币任务：" +
                (redEnvelopesTask == null ? "没有可执行的任务" : redEnvelopesTask.toString()));
        if (redEnvelopesTask != null) {
            redEnvelopesLayout.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            // Styling runs before the text is set, and it depends on the container's clickable
            // state as well as nightMode.
            updateRedEnvelopeViews();
            // 文本内容
            redEnvelopesTitle.setText(redEnvelopesTask.getShowName());
            redEnvelopesContent.setText(redEnvelopesTask.getContent());
            // 展示作者
            loadCover(bookDetail.mCardBookInfoBean.getPicUrl(), redEnvelopesAuthorIv);
            // 数据bookId未同步
            if (pendingExposure) {
                logRedEnvelope("RedEnvelopesTask", "更新数据信息时，上报曝光");
                reportRedEnvelopeEvent("get_Item"); // 重新上报数据
                pendingExposure = false;
            }
        } else {
            // With no task, a deferred exposure is discarded rather than kept for a later load.
            pendingExposure = false;
            redEnvelopesLayout.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        }
    }

    // 显示简介弹框
    private void showIntroductionDialog() {
        // Shows the full synopsis in a dialog. Outside touches do not close it, only the close
        // button does. The dialog raises a global flag while shown and clears it on dismiss.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        View view = View.inflate(activity, R.layout.read_page_introduction_dialog, null);
        NightShadowLinearLayout introductionLayout = view.findViewById(R.id.Id_read_page_dialog_layout);
        // The dialog container gets 7dp corner radii on both axes.
        introductionLayout.setRxRy(Util.dipToPixel(APP.getResources(), 7),
                Util.dipToPixel(APP.getResources(), 7));
        TextView introductionText = view.findViewById(R.id.Id_read_page_dialog_content);
        ImageView closeButton = view.findViewById(R.id.Id_read_page_dialog_close);
        if (PluginRely.getEnableNight()) {
            closeButton.setImageResource(R.drawable.ic_read_page_close_night);
        }
        introductionText.setText(bookDetail.desc);
        // ScrollingMovementMethod lets a synopsis longer than the dialog scroll inside the
        // TextView.
        introductionText.setMovementMethod(ScrollingMovementMethod.getInstance());

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // alert关闭的时候执行隐藏导航栏
                SystemBarUtil.closeNavigationBar(activity);
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });

        alertDialog.show();
        // The flag is raised after show(). The dismiss listener is its only reset, so every path
        // that closes the dialog clears it.
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    /**
     * Builds the leading navigation chip: 20dp tall, 8dp horizontal padding, 11dp text and 3dp
     * between the text and its trailing icon. The icon and background are added later by
     * styleTags.
     */
    private View createNavigationView(final BookNavigationBean navigation) {
        int itemPaddingHorizontal = Util.dipToPixel2(8);
        int itemHeight = Util.dipToPixel2(20);
        int drawablePadding = Util.dipToPixel2(3);
        Context context = scrollView.getContext();
        TextView navigationView = new TextView(context);
        navigationView.setText(navigation.desc);
        navigationView.setPadding(itemPaddingHorizontal, 0, itemPaddingHorizontal, 0);
        navigationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        navigationView.setGravity(Gravity.CENTER);
        navigationView.setCompoundDrawablePadding(drawablePadding);
        navigationView.setIncludeFontPadding(false); // 去除多余的间距
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
        navigationView.setLayoutParams(param);
        // The bean kept as the view tag is how styleTags tells navigation chips from tag chips
        // with instanceof.
        navigationView.setTag(navigation);
        navigationView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // A rapid repeat tap is still reported to the click tracker but launches nothing.
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (activity != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from_page", fromPage);
                    bundle.putBoolean("newActivity", true);
                    // Opens the navigation URL in a new page and passes fromPage on. Nothing is
                    // launched once release has cleared activity.
                    PluginRely.startActivityOrFragment(activity, navigation.url, bundle);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        return navigationView;
    }

    /**
     * Same chip geometry as the navigation chip, minus the icon padding. The text color is fixed
     * here, so styleTags only changes the background for TagBean chips.
     */
    private View createTagView(final TagBean tag) {
        int itemPaddingHorizontal = Util.dipToPixel2(8);
        int itemHeight = Util.dipToPixel2(20);
        Context context = scrollView.getContext();
        TextView navigationView = new TextView(context);
        navigationView.setText(tag.name);
        navigationView.setPadding(itemPaddingHorizontal, 0, itemPaddingHorizontal, 0);
        navigationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        navigationView.setGravity(Gravity.CENTER);
        navigationView.setTextColor(0xff333333);
        navigationView.setIncludeFontPadding(false); // 去除多余的间距
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
        navigationView.setLayoutParams(param);
        navigationView.setTag(tag);
        navigationView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (activity != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from_page", fromPage);
                    bundle.putBoolean("newActivity", true);
                    PluginRely.startActivityOrFragment(activity, tag.url, bundle);
                    // The click_label event is sent only when a page was actually launched, that
                    // is, when activity is non-null. JSON failures are ignored.
                    try {
                        JSONObject json = new JSONObject();
                        json.put("click_label_location", fromPage);
                        json.put("click_label_name", tag.id);
                        MineRely.sensorsTrack("click_label", json);
                    } catch (JSONException e) {
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        return navigationView;
    }

    /**
     * An empty URL leaves the current image in place. Load errors are ignored, and a recycled
     * bitmap is skipped so it is never drawn. Images are requested in RGB_565.
     */
    private void loadCover(String coverUrl, final MultiShapeView view) {
        if (!TextUtils.isEmpty(coverUrl)) {
            PluginRely.loadImage(coverUrl, new ZyImageLoaderListener() {
                @Override
                public void onError(Exception error, String url, Drawable errorDrawable) {
                }

                @Override
                public void onResponse(Bitmap response, String url, boolean isImmediate) {
                    if (!BitmapFetcher.isRecycled(response))
                        view.setImageBitmap(response, false);
                }
            }, 0, 0, Bitmap.Config.RGB_565);
        }
    }

    /**
     * Single handler for the score row, the synopsis and the reward block. Each branch, including
     * every early return, calls trackViewOnClick exactly once.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        // The comment-click event is sent before navigation, even when circleInfo is missing and
        // nothing opens.
        if (view == scoreLayout) {
            reportBookCommentAction();
            // 进入评论列表
            if (bookDetail != null && bookDetail.circleInfo != null) {
                PluginRely.startActivityOrFragmentForResult(activity, bookDetail.circleInfo.url, null, -1, true);
            }
        } else if (view == introductionTxt) {
            // Expands or collapses the synopsis in place; the dialog is not used here.
            introductionTxt.toggle();
        } else if (view == redEnvelopesContainer) {
            // The network check comes before the click report, so offline taps show a toast and
            // are not counted.
            if (NetworkUtil.isNetInvalid()) {
                APP.showToast(R.string.net_error_tips);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // The click is reported before the completed check, so taps on an already claimed task
            // are counted as well.
            reportRedEnvelopeClick();
            // The cash variant must be a RedEnvelopeTask, because its withdraw URL comes from that
            // subtype.
            if (redEnvelopesTask.getType() == -101) { // 现金红包任务
                if (redEnvelopesTask.isCompleted) {
                    APP.showToast(R.string.has_got_red_envelopes_withdraw);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                String url = ((RedEnvelopeTask) redEnvelopesTask).getWithdrawUrl();
                // 跳转提现界面
                openRedEnvelopeAction(url);
            } else { // 金币红包
                if (redEnvelopesTask.isCompleted) {
                    APP.showToast(R.string.has_got_red_envelopes);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // A coin task that is not yet completed is claimed through the task service, and
                // the view updates in the callback.
                completeRedEnvelopeTask();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Order: reward block styling, then the card background and text colors, then chip styling.
     * Each step reads only nightMode and the current view state.
     */
    private void refreshTheme() {
        // 红包样式随主题变化
        updateRedEnvelopeViews();

        applyNightBackground();

        // 标签变化
        styleTags();
    }

    // 完成金币红包任务并刷新界面
    private void completeRedEnvelopeTask() {
        // Sends the task award for completion. The result arrives through one of the two listener
        // methods below.
        PluginRely.notifyComplete(redEnvelopesTask.getTaskAward(), new ITaskUploadListener() {
            @Override
            public void onFail(int i, String data) {
                // A server message is shown only when the code is not -1 and the message is
                // non-empty; otherwise a generic failure text is shown.
                if (i != -1 && !TextUtils.isEmpty(data)) {
                    APP.showToast(data);
                } else {
                    APP.showToast(R.string.video_exchange_gold_fail);
                }
            }

            @Override
            public void onUploadFinish(final TaskResponseBean responseBean) {
                // The upload callback may run off the main thread, so all view changes are posted
                // to the UI thread.
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (redEnvelopesContainer != null) {
                            // Clickability is cleared before restyling because
                            // updateRedEnvelopeViews picks the dimmed palette from isClickable().
                            redEnvelopesContainer.setClickable(false);
                            updateRedEnvelopeViews();
                        }
                        if (redEnvelopesTask != null) {
                            // Records the claim time for this task type. A non-positive
                            // lastGetTime from the server is replaced by
                            // Util.getServerTimeOrPhoneTime().
                            RedEnvelopesTask.updateCompleteTaskTimeStamp(
                                    redEnvelopesTask.getType(), responseBean.lastGetTime <= 0 ?
                                            Util.getServerTimeOrPhoneTime() : responseBean.lastGetTime);
                        }
                        onVideoRedEnvelopeResult(responseBean);
                    }
                });
            }
        }, "99");
    }

    // 打开红包任务
    private void openRedEnvelopeAction(String url) {
        // An A/B switch chooses between the in-app withdraw flow and opening the task's withdraw
        // URL as a page.
        if (ABTestUtil.isWithdrawProcessNew()) { // 走原生提现
            RedEnvelopeTracker.startWithdraw("normal", 1, fromPage, "现金红包");
        } else {
            PluginRely.startActivityOrFragmentForResult(activity,
                    url, null, -1, true);
        }
    }

    // 上报红包的点击
    private void reportRedEnvelopeClick() {
        reportRedEnvelopeEvent("click_Item");
    }

    // 红包数据的事件上报
    private void reportRedEnvelopeEvent(String event) {
        if (redEnvelopesTask != null && redEnvelopesContainer != null && redEnvelopesContainer.getVisibility() == View.VISIBLE) {
            try {
                JSONObject data = new JSONObject();
                data.put("page", fromPage);
                data.put("block", "item");
                // 现金红包时
                if (redEnvelopesTask.getType() == -101) {
                    data.put("position", "详情页现金红包");
                } else {
                    data.put("position", "作者红包");
                }
                data.put("content", "红包");
                data.put("button", "领取");
                data.put("content_number", redEnvelopesTask.getShowName());
                // These are whatever setBookInfo last stored, or 0 if it has not run yet.
                data.put("book_id", bookId);
                data.put("chapter_number", chapterNumber);
                MineRely.sensorsTrack(event, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 点击评论发布新的埋点
    private void reportBookCommentAction() {
        // Fixed payload values apart from item_id, which is added only when the book info is
        // loaded. Any failure while building or sending the event is swallowed.
        try {
            JSONObject data = new JSONObject();
            data.put("$is_first_time", Boolean.TRUE);
            data.put("comment_resouce", "阅读页");
            data.put("chapters_id", 1);
            data.put("item_type", "book");
            if (bookDetail != null && bookDetail.mCardBookInfoBean != null) {
                data.put("item_id", bookDetail.mCardBookInfoBean.getBookId());
            }
            SensorsHelper.track("click_bookcomment_action", data);
        } catch (Exception e) {
        }
    }

    private void logRedEnvelope(String tag, String content) {
    }

    // 视频红包任务完成
    private void onVideoRedEnvelopeResult(final TaskResponseBean bean) {
        // The reward dialog needs a response bean, a live activity that is not finishing and the
        // VIDEO_RED_PKG switch. Any other case falls through to the success toast.
        if (bean != null && activity != null && !activity.isFinishing()) {
            boolean canAdShowInWSY = AbTestHelper.isOpen(AbTestHelper.getConfig(), "VIDEO_RED_PKG", 100);
            logRedEnvelope("RedEnvelopesTask", "详情/章尾红包视频是否可以展示：" + canAdShowInWSY);
            if (canAdShowInWSY) {
                // An open previous dialog is closed before its reference is overwritten, so at
                // most one reward dialog from this view is showing.
                if (rewardDialog != null && rewardDialog.isShowing()) {
                    rewardDialog.dismiss();
                }
                // The awarded coin count is passed as text, for example coin 50 becomes "50".
                rewardDialog = new RedEnvelopeDialog(activity, String.valueOf(bean.coin));
                rewardDialog.setPageInfo(fromPage, "作者红包");
                rewardDialog.show();
                return;
            }
        }
        APP.showToast(R.string.video_exchange_gold_success);
    }

    /**
     * Two fixed palettes: night uses faint white fills, a dimmed cover and dark text, while day
     * uses faint black fills and grey text. Every placeholder and divider is repainted so the
     * switch leaves no stale color.
     */
    private void applyNightBackground() {
        if (nightMode) { // 夜间模式样式
            detailLayout.setBackground(tintedDrawable(R.drawable.ic_read_page_detail_bg, 0x0dffffff));
            cover.setBgDrawable(new ColorDrawable(0x20ffffff));
            cover.setAlpha(0.4f);
            author.setTextColor(0xff222222);
            commentNum.setTextColor(0xff222222);
            readingNumTips.setTextColor(0xff222222);
            introductionTxt.setExpandIcon(R.drawable.ic_more_desc_night);
            introductionTxt.setTextColor(0xff2c2c2c);
            commentNum.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    PluginRely.getDrawable(R.drawable.ic_more_night), null);
            divider1.setBackgroundColor(0x0dffffff);
            divider2.setBackgroundColor(0x0dffffff);
            divider3.setBackgroundColor(0x0dffffff);

            titleNamePlaceholder.setBackgroundColor(0x0dffffff);
            authorPlaceholder.setBackgroundColor(0x0dffffff);
            scorePlaceholder.setBackgroundColor(0x0dffffff);
            commentNumPlaceholder.setBackgroundColor(0x0dffffff);
            readingNumPlaceholder.setBackgroundColor(0x0dffffff);
            readingNumTipsPlaceholder.setBackgroundColor(0x0dffffff);
            bookInfoPlaceholderViews.setBackgroundColor(0x0dffffff);
            introductionDialogPlaceholder.setBackgroundColor(0x0dffffff);
            introductionTxtPlaceholder2.setBackgroundColor(0x0dffffff);
            introductionTxtPlaceholder3.setBackgroundColor(0x0dffffff);
        } else {
            detailLayout.setBackground(tintedDrawable(R.drawable.ic_read_page_detail_bg, 0xffdbd2bc));
            cover.setBgDrawable(new ColorDrawable(0x08000000));
            cover.setAlpha(1.0f);
            author.setTextColor(0xff999999);
            commentNum.setTextColor(0xff999999);
            readingNumTips.setTextColor(0xff999999);
            introductionTxt.setExpandIcon(R.drawable.ic_more_desc);
            introductionTxt.setTextColor(0xff666666);
            commentNum.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    PluginRely.getDrawable(R.drawable.ic_more), null);
            divider1.setBackgroundColor(0x0d000000);
            divider2.setBackgroundColor(0x0d000000);
            divider3.setBackgroundColor(0x0d000000);

            titleNamePlaceholder.setBackgroundColor(0x08000000);
            authorPlaceholder.setBackgroundColor(0x08000000);
            scorePlaceholder.setBackgroundColor(0x08000000);
            commentNumPlaceholder.setBackgroundColor(0x08000000);
            readingNumPlaceholder.setBackgroundColor(0x08000000);
            readingNumTipsPlaceholder.setBackgroundColor(0x08000000);
            bookInfoPlaceholderViews.setBackgroundColor(0x08000000);
            introductionDialogPlaceholder.setBackgroundColor(0x08000000);
            introductionTxtPlaceholder2.setBackgroundColor(0x08000000);
            introductionTxtPlaceholder3.setBackgroundColor(0x08000000);
        }
    }

    /**
     * Restyles every chip in the flow layout according to the type of its tag object. It assumes
     * every child is a TextView.
     */
    private void styleTags() {
        int count = tagsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tagView = (TextView) tagsLayout.getChildAt(i);
            Object tagObj = tagView.getTag();
            if (nightMode) {
                if (tagObj instanceof BookNavigationBean) {
                    tagView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                            PluginRely.getDrawable(R.drawable.ic_more2_night), null);
                    tagView.setBackgroundResource(R.drawable.shape_bg_tag_rank_night);
                    tagView.setTextColor(0xff402f0d);
                } else if (tagObj instanceof TagBean) {
                    tagView.setBackgroundResource(R.drawable.shape_bg_tag_night);
                }
            } else {
                if (tagObj instanceof BookNavigationBean) {
                    tagView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                            PluginRely.getDrawable(R.drawable.ic_more2), null);
                    tagView.setBackgroundResource(R.drawable.shape_bg_tag_rank);
                    tagView.setTextColor(0xff664b15);
                } else if (tagObj instanceof TagBean) {
                    tagView.setBackgroundResource(R.drawable.shape_bg_tag);
                }
            }
        }
    }

    @NotNull
    private Drawable tintedDrawable(int drawableResId, int tintColor) {
        Drawable drawable = APP.getResources().getDrawable(drawableResId);
        DrawableCompat.setTint(DrawableCompat.wrap(drawable), tintColor);
        return drawable;
    }

    /**
     * 释放当前详情页到了弹框需要关闭
     */
    public void release() {
        // Clears the references so the view no longer holds the activity or data. A late presenter
        // result then stops at the scrollView null check in onBookDetailLoaded.
        activity = null;
        presenter = null;
        bookDetail = null;
        scrollView = null;
        pageClickListener = null;
        // The dialog reference is cleared only if the dialog was still showing.
        if (rewardDialog != null && rewardDialog.isShowing()) {
            rewardDialog.dismiss();
            rewardDialog = null;
        }
    }

    /**
     * Restyles only when the global night setting differs from nightMode. The expand icon color is
     * applied on every call: the parsed color is passed as-is and also with its alpha forced
     * opaque, so 0x80123456 becomes 0xff123456 for the second argument.
     */
    public void onThemeChanged(String colorHex) {
        if (nightMode != PluginRely.getEnableNight()) {
            nightMode = !nightMode;
            refreshTheme();
        }
        int color = ColorParser.parseColor(colorHex);
        introductionTxt.setExpandIconBgColor(color, 0xff000000 | color);
    }

    // 更新红包view的样式
    public void updateRedEnvelopeViews() {
        // Four styles come from nightMode combined with the container's clickability, where a
        // non-clickable container gets the dimmed look. Nothing happens if the views were never
        // found.
        if (redEnvelopesContainer != null) {
            if (nightMode) {
                redEnvelopesCover.setImageResource(R.drawable.ic_red_envelopes_night);
                redEnvelopesDivider.setBackgroundColor(0x08ffffff);
                redEnvelopesAuthorIv.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(5), APP.getResources().getColor(R.color.chapter_end_comment_bg_night)));
                redEnvelopesAuthorIv.setAlpha(0.3f);
                if (redEnvelopesContainer.isClickable()) {
                    redEnvelopesCover.setAlpha(1.0f);
                    redEnvelopesTitle.setTextColor(0x2effffff);
                    redEnvelopesContent.setTextColor(0x1affffff);
                    redEnvelopesContainer.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), 0xff402500));
                } else {
                    redEnvelopesCover.setAlpha(0.3f);
                    redEnvelopesTitle.setTextColor(0x0dffffff);
                    redEnvelopesContent.setTextColor(0x0dffffff);
                    redEnvelopesContainer.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), 0xff261600));
                }
            } else {
                redEnvelopesCover.setImageResource(R.drawable.ic_red_envelopes);
                redEnvelopesDivider.setBackgroundColor(0x26ffffff);
                redEnvelopesAuthorIv.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(5), APP.getResources().getColor(R.color.chapter_end_comment_bg)));
                redEnvelopesAuthorIv.setAlpha(1.0f);
                if (redEnvelopesContainer.isClickable()) {
                    redEnvelopesCover.setAlpha(1.0f);
                    redEnvelopesTitle.setTextColor(0xe6ffffff);
                    redEnvelopesContent.setTextColor(0xb3ffffff);
                    redEnvelopesContainer.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), 0xffff9600));
                } else {
                    redEnvelopesCover.setAlpha(0.3f);
                    redEnvelopesTitle.setTextColor(0xe6ffffff);
                    redEnvelopesContent.setTextColor(0xb3ffffff);
                    redEnvelopesContainer.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), 0xffffe4bd));
                }
            }
        }
    }

    // The reader fragment's names for the calls above.
    public View getRootView() {
        // Pass-through to getView; the aliases below are equally thin.
        return getView();
    }

    public void loadBook(String bookId) {
        loadBookDetail(bookId);
    }

    public void applyTheme(String theme) {
        onThemeChanged(theme);
    }

    public void updateBackground(String theme) {
        onThemeChanged(theme);
    }

    public void onShow(String fromPage, int bookId, int chapterNumber) {
        setBookInfo(fromPage, bookId, chapterNumber);
    }

    public void refreshRedEnvelopeState() {
        // Acts only for the RedEnvelopeTask subtype. It re-shows the block and makes it clickable
        // only while the task is not completed, so the style matches its state.
        if (redEnvelopesTask instanceof RedEnvelopeTask) {
            redEnvelopesAuthorIv.setVisibility(View.VISIBLE);
            redEnvelopesContainer.setVisibility(View.VISIBLE);
            redEnvelopesContainer.setClickable(!redEnvelopesTask.isCompleted);
            updateRedEnvelopeViews();
        }
    }
}
