/*
 * Builds and fills a book-detail card shown inside the reading page. It inflates a scrollable
 * layout and starts in a placeholder state. It then requests the book detail and, on the callback,
 * binds the title, author, score, reading count, introduction, a circle comment and an optional
 * reward-envelope block. Theme and night styling run separately through applyTheme and
 * applyNightStyle, and both read the shared bookDetail field to choose between placeholder looks
 * and bound content. All clicks go through one onClick: the introduction opens a dialog, the
 * comment link opens a page, and the envelope block claims a reward, then shows a dialog or a
 * toast.
 */
package detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.text.Layout;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.BookDetailBean;
import com.torbedor.iReader.read.ui.bean.CardStarLikeBean;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.task.gold2.bean.TaskResponseBean;
import com.torbedor.iReader.task.gold2.listener.ITaskUploadListener;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.ReadPageScrollView;
import com.torbedor.iReader.ui.view.StarView;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

import experiment.ExperimentUtil;
import readtheme.ThemeColors;
import app.redenvelope.RedEnvelopeDialog;
import request.BookDetailRequester;
import analytics.SensorsTracker;
import util.BitmapUtil;
import util.NetworkUtil;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * 详情页面
 *
 */
public class ReadPageDetailView implements BookDetailRequester.BookDetailCallback, View.OnClickListener {
    /**
     * Root of the inflated layout, handed out by getRootView; release sets it to null.
     */
    public ReadPageScrollView scrollView;
    public View detailLayout;
    public MultiShapeView coverView;
    public TextView titleName;
    public TextView authorName;
    public TextView categoryStatus;
    public TextView priceText;
    /**
     * Holds the real score and reading count; it swaps visibility with scoreEmptyLayout between
     * the loading and bound states.
     */
    public LinearLayout scoreReadLayout;
    public TextView scoreText;
    public StarView starView;
    public TextView scoreTips;
    public TextView readingNum;
    public TextView readingNumTips;
    public TextView introduction;
    public TextView introductionAll;
    public TextView introductionTxt;
    public TextView comment;
    public TextView commentAll;
    public MultiShapeView userCover;
    public TextView commentTxt;
    public View dividerOne, dividerTwo, dividerThree, dividerFour;
    /**
     * Placeholder row shown while loading; applyTheme paints its left and right parts with the
     * placeholder color and the middle with the divider color.
     */
    public LinearLayout scoreEmptyLayout;
    public View scoreEmptyLeft, scoreEmptyMid, scoreEmptyRight;
    /**
     * Cached night flag, read once in initViews; applyTheme restyles only when the current plugin
     * setting differs from this value.
     */
    public boolean nightMode;
    public Activity activity;
    /**
     * Created lazily by loadBook and dropped by release.
     */
    public BookDetailRequester bookDetailRequester;
    public ReadPageScrollView.PageClickListener pageClickListener;
    public ViewGroup redEnvelopesLayout;
    public ImageView redEnvelopesCover;
    public MultiShapeView redEnvelopesAuthorView;
    public TextView redEnvelopesTitle;
    public TextView redEnvelopesContent;
    public View redEnvelopesDivider;
    /**
     * Re-read from PluginRely on every refreshRedEnvelopes; null means the envelope block is
     * hidden and no envelope events are sent.
     */
    public RedEnvelopesTask redEnvelopesTask;
    /**
     * Set only by setPageInfo and used in the envelope tracking payload; it is separate from the
     * string id passed to loadBook.
     */
    public int bookId;
    public int chapterNumber;
    /**
     * Page name for envelope tracking and for the reward dialog's page info.
     */
    public String pageName;
    /**
     * Last theme key given to applyTheme; bindBookDetail uses it for the reading-count highlight,
     * so a later theme change rebuilds that text in applyTheme.
     */
    public String theme;
    /**
     * Null while loading, non-null once bound; several methods branch on this to decide between
     * placeholder and content styling.
     */
    public BookDetailBean bookDetail;

    /**
     * The listener must be stored before initViews, because initViews passes pageClickListener to
     * the scroll view; swapping the order would pass null.
     */
    public ReadPageDetailView(Activity act, ReadPageScrollView.PageClickListener listener) {
        activity = act;
        pageClickListener = listener;
        initViews(act);
    }

    private void initViews(Context context) {
        // Inflated with no parent, so the frame layout params below are built by hand: 20dp side
        // margins, 33.7dp top and 30dp bottom, each converted to pixels.
        scrollView = (ReadPageScrollView) LayoutInflater.from(context).inflate(R.layout.read_page_detail_layout, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = layoutParams.rightMargin = Util.dipToPixel2(20);
        layoutParams.topMargin = Util.dipToPixel2(33.7f);
        layoutParams.bottomMargin = Util.dipToPixel2(30);
        detailLayout = scrollView.findViewById(R.id.Id_detail_layout);
        scrollView.setLayoutParams(layoutParams);
        coverView = (MultiShapeView) scrollView.findViewById(R.id.Id_detail_cover);
        titleName = (TextView) scrollView.findViewById(R.id.Id_detail_title_name);
        authorName = (TextView) scrollView.findViewById(R.id.Id_detail_author);
        categoryStatus = (TextView) scrollView.findViewById(R.id.Id_detail_category_status);
        priceText = (TextView) scrollView.findViewById(R.id.Id_detail_price);
        scoreReadLayout = (LinearLayout) scrollView.findViewById(R.id.Id_detail_score_read_layout);
        scoreText = (TextView) scrollView.findViewById(R.id.Id_detail_score);
        starView = (StarView) scrollView.findViewById(R.id.Id_detail_starView);
        scoreTips = (TextView) scrollView.findViewById(R.id.Id_detail_score_tips);
        readingNum = (TextView) scrollView.findViewById(R.id.Id_detail_reading_num);
        readingNumTips = (TextView) scrollView.findViewById(R.id.Id_detail_reading_num_tips);
        // Read here, before the applyNightStyle call at the end of this method relies on it.
        nightMode = PluginRely.getEnableNight();
        introduction = (TextView) scrollView.findViewById(R.id.Id_detail_introduction);
        introductionAll = (TextView) scrollView.findViewById(R.id.Id_detail_introduction_all);
        introductionTxt = (TextView) scrollView.findViewById(R.id.Id_detail_introduction_txt);
        // The introduction text itself gets this listener only later, once the post-layout check
        // in bindBookDetail finds it truncated.
        introductionAll.setOnClickListener(this);
        comment = (TextView) scrollView.findViewById(R.id.Id_detail_comment);
        commentAll = (TextView) scrollView.findViewById(R.id.Id_detail_comment_all);
        userCover = (MultiShapeView) scrollView.findViewById(R.id.Id_detail_user_cover);
        commentTxt = (TextView) scrollView.findViewById(R.id.Id_detail_comment_txt);
        commentAll.setOnClickListener(this);
        dividerOne = scrollView.findViewById(R.id.Id_detail_divider_1);
        dividerTwo = scrollView.findViewById(R.id.Id_detail_divider_2);
        dividerThree = scrollView.findViewById(R.id.Id_detail_divider_3);
        dividerFour = scrollView.findViewById(R.id.Id_detail_divider_4);
        scoreEmptyLayout = (LinearLayout) scrollView.findViewById(R.id.Id_detail_score_empty_layout);
        scoreEmptyLeft = scrollView.findViewById(R.id.Id_detail_score_empty_left);
        scoreEmptyMid = scrollView.findViewById(R.id.Id_detail_score_empty_mid);
        scoreEmptyRight = scrollView.findViewById(R.id.Id_detail_score_empty_right);

        // Relies on the constructor having already stored pageClickListener.
        scrollView.setPageClickListener(pageClickListener);

        redEnvelopesAuthorView = (MultiShapeView) scrollView.findViewById(R.id.Id_red_envelopes_author_iv);
        redEnvelopesLayout = (ViewGroup) scrollView.findViewById(R.id.Id_red_envelopes_layout);
        redEnvelopesCover = (ImageView) scrollView.findViewById(R.id.Id_red_envelopes_cover);
        redEnvelopesTitle = (TextView) scrollView.findViewById(R.id.Id_red_envelopes_title);
        redEnvelopesContent = (TextView) scrollView.findViewById(R.id.Id_red_envelopes_content);
        redEnvelopesDivider = scrollView.findViewById(R.id.Id_red_envelopes_divider);
        redEnvelopesLayout.setOnClickListener(this);

        // No detail is bound yet, so applyNightStyle below sets only the star drawables and the
        // envelope style, not the cover alpha.
        showLoadingState();
        applyNightStyle();
    }

    /**
     * Returns null after release.
     */
    public View getRootView() {
        return scrollView;
    }

    /**
     * Empty ids are ignored. When a valid detail is already bound, no new request is made and only
     * the envelope task is re-read. Otherwise a request goes out with this object as the callback,
     * and every such call issues a fresh request.
     */
    public void loadBook(String bookId) {
        if (TextUtils.isEmpty(bookId)) return;
        if (bookDetailRequester == null) {
            bookDetailRequester = new BookDetailRequester();
        }
        if (bookDetail != null && bookDetail.isValid) {
            //检测红包金币任务是否更新
            refreshRedEnvelopes();
            return;
        }
        bookDetailRequester.requestBookDetail(bookId, this);
    }

    /**
     * Drops the activity, requester, data, root view and listener; the other view fields keep
     * their references.
     */
    public void release() {
        activity = null;
        bookDetailRequester = null;
        bookDetail = null;
        scrollView = null;
        pageClickListener = null;
    }

    @Override
    public void onBookDetail(BookDetailBean bookDetailBean) {
        bookDetail = bookDetailBean;
        if (bookDetail != null) {
            applyNightStyle();
            bindBookDetail();
        } else {
            showLoadingState();
        }

    }

    @Override
    public void onLoadFail() {
        if (bookDetail == null) {
            showLoadingState();
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // introductionTxt only reaches this branch after being registered as clickable when its
        // text was truncated.
        if (v == introductionTxt || v == introductionAll) {
            showIntroductionDialog();
        } else if (v == commentAll) {
            trackCommentClick();
            PluginRely.startActivityOrFragmentForResult(activity, bookDetail.circleInfo.url, null, -1, true);
        } else if (v == redEnvelopesLayout) {
            // Without a network, the claim is skipped and only a toast is shown.
            if (NetworkUtil.isNetworkInvalid()) {
                APP.showToast(R.string.net_error_tips);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            //点击事件，记录打点
            trackClickItem();
            //调用接口领金币记录
            PluginRely.notifyComplete(redEnvelopesTask.getTaskAward(), new ITaskUploadListener() {
                @Override
                public void onUploadFinish(TaskResponseBean responseBean) {
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clickability is turned off before restyling, because
                            // updateRedEnvelopeStyle reads isClickable to choose the claimed look.
                            if (getRedEnvelopesLayout(ReadPageDetailView.this) != null) {
                                getRedEnvelopesLayout(ReadPageDetailView.this).setClickable(false);
                                updateRedEnvelopeStyle();
                            }
                            // Stores the completion time, using the server's lastGetTime when it
                            // is positive and otherwise the server-or-phone time.
                            RedEnvelopesTask.updateCompleteTaskTimeStamp(30, responseBean.lastGetTime <= 0 ? Util.getServerTimeOrPhoneTime() : responseBean.lastGetTime);
                            onRedEnvelopeResult(ReadPageDetailView.this, responseBean);
                        }
                    });
                }

                @Override
                public void onFail(int errCode, String msg) {
                    // An error code of -1 or an empty message shows the generic failure string;
                    // otherwise the server message is shown as is.
                    if (errCode == -1 || TextUtils.isEmpty(msg)) {
                        APP.showToast(R.string.video_exchange_gold_fail);
                    } else {
                        APP.showToast(msg);
                    }
                }
            }, "99");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 赋值
     */
    private void bindBookDetail() {
        clearBackgrounds();
        scoreEmptyLayout.setVisibility(View.GONE);
        scoreReadLayout.setVisibility(View.VISIBLE);
        titleName.setText(bookDetail.mCardBookInfoBean.getBookName());
        authorName.setText(bookDetail.mCardBookInfoBean.getAuthor());
        categoryStatus.setText(bookDetail.mCardBookInfoBean.getCategoryStatus());
        priceText.setText(bookDetail.mCardBookInfoBean.getPrice());
        loadCover(bookDetail.mCardBookInfoBean.getCoverUrl(), coverView);
        CardStarLikeBean starLikeBean = bookDetail.attribute;
        if (starLikeBean != null) {
            scoreText.setText(String.valueOf(starLikeBean.getStarScoreText()));
            // INVISIBLE rather than GONE keeps the stars' space when the score is zero or below.
            starView.setVisibility(bookDetail.attribute.mStarScore > 0 ? View.VISIBLE : View.INVISIBLE);
            starView.setScore(10.0f, bookDetail.attribute.getStarLevel());
            scoreTips.setText(bookDetail.attribute.mScoreMark);
        }

        if (starLikeBean != null) {
            // Colors the count with the highlight of the theme last passed to applyTheme.
            readingNum.setText(bookDetail.attribute.buildReadNumText(ThemeColors.getHighlightColor(theme)));
        }
        readingNumTips.setText(APP.getString(R.string.is_reading));

        introduction.setText(APP.getString(R.string.read_page_introduction));
        introductionTxt.setText(bookDetail.desc);
        //判断简介内容是否被截断，被截断时显示全部的按钮
        introductionTxt.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = introductionTxt.getLayout();
                if (layout != null) {
                    int lines = layout.getLineCount();
                    if (lines > 0) {
                        if (layout.getEllipsisCount(lines - 1) > 0) {
                            introductionAll.setVisibility(View.VISIBLE);
                            introductionTxt.setOnClickListener(ReadPageDetailView.this);
                        } else {
                            introductionAll.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
        introductionAll.setText(APP.getString(R.string.read_page_introduction_more));

        //数据中获取圈子数据
        if (bookDetail.cardCircleBean != null) {
            comment.setText(APP.getString(R.string.read_page_comment));
            commentAll.setVisibility(View.VISIBLE);
            commentAll.setText(bookDetail.cardCircleBean.circleInfo.getEntryText());
            loadCover(bookDetail.cardCircleBean.avatar, userCover);
            commentTxt.setText(ZyEditorHelper.fromHtml(bookDetail.cardCircleBean.content));
        } else {
            commentAll.setVisibility(View.GONE);
            comment.setVisibility(View.GONE);
            userCover.setVisibility(View.GONE);
            commentTxt.setVisibility(View.GONE);
            dividerTwo.setVisibility(View.GONE);
        }
        refreshRedEnvelopes();
    }

    /**
     * 清理背景
     */
    private void clearBackgrounds() {
        titleName.setBackground(null);
        authorName.setBackground(null);
        categoryStatus.setBackground(null);
        priceText.setBackground(null);
        introduction.setBackground(null);
        introductionTxt.setBackground(null);
        comment.setBackground(null);
        commentTxt.setBackground(null);
        userCover.setBackground(null);
        coverView.setBackground(null);
    }

    /**
     * 加载图片
     */
    private void loadCover(String url, final MultiShapeView cover) {
        if (!TextUtils.isEmpty(url)) {
            PluginRely.loadImage(url, new ZyImageLoaderListener() {
                @Override
                public void onResponse(Bitmap bmp, String imageUrl, boolean immediate) {
                    if (!BitmapUtil.isInvalid(bmp)) {
                        cover.setImageBitmap(bmp, false);
                    }
                }

                @Override
                public void onError(Exception e, String imageUrl, Drawable errorDrawable) {
                }
            }, 0, 0, Bitmap.Config.RGB_565);
        }
    }

    /**
     * 更新状态
     */
    private void showLoadingState() {
        scoreEmptyLayout.setVisibility(View.VISIBLE);
        scoreReadLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Cover alpha is set only once data is bound: 0.4 at night and 1.0 by day. Star drawables
     * switch set with the same 4dp and 10dp sizes, and the envelope block is restyled last.
     */
    private void applyNightStyle() {
        if (nightMode) {
            if (bookDetail != null) {
                coverView.setAlpha(0.4f);
                userCover.setAlpha(0.4f);
            }
            starView.setParams(Util.dipToPixel2(4), Util.dipToPixel2(10), R.drawable.ic_read_page_unpress_star_dark, R.drawable.ic_read_page_half_star_dark, R.drawable.ic_read_page_star_dark);
        } else {
            if (bookDetail != null) {
                coverView.setAlpha(1.0f);
                userCover.setAlpha(1.0f);
            }
            starView.setParams(Util.dipToPixel2(4), Util.dipToPixel2(10), R.drawable.ic_read_page_unpress_star, R.drawable.ic_read_page_half_star, R.drawable.ic_read_page_star);
        }
        updateRedEnvelopeStyle();
    }

    /**
     * 显示弹框
     */
    private void showIntroductionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        AlertDialog alertDialog;
        View dialogView = View.inflate(activity, R.layout.read_page_introduction_dialog, null);
        NightShadowLinearLayout dialogLayout = (NightShadowLinearLayout) dialogView.findViewById(R.id.Id_read_page_dialog_layout);
        // Both corner radii are 7dp converted to pixels.
        dialogLayout.setRxRy(Util.dipToPixel(APP.getResources(), 7), Util.dipToPixel(APP.getResources(), 7));
        TextView content = (TextView) dialogView.findViewById(R.id.Id_read_page_dialog_content);
        ImageView closeView = (ImageView) dialogView.findViewById(R.id.Id_read_page_dialog_close);
        if (PluginRely.getEnableNight()) {
            closeView.setImageResource(R.drawable.ic_read_page_close_night);
        }
        content.setText(bookDetail.desc);
        // Lets long descriptions scroll inside the dialog's text view.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        closeView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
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
                // Runs on every dismissal, whether from the close button or otherwise.
                SystemBarUtil.closeNavigationBar(getActivity(ReadPageDetailView.this));
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        alertDialog.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    /**
     * 切换主题，更新相关属性
     *
     * @param theme 相应的Color
     */
    public void applyTheme(String theme) {
        this.theme = theme;
        if (nightMode != PluginRely.getEnableNight()) {
            nightMode = PluginRely.getEnableNight();
            applyNightStyle();
        }
        // 正在加载，设置加载状态背景
        if (bookDetail == null) {
            titleName.setBackgroundColor(ThemeColors.getPlaceholderColor(theme));
            authorName.setBackgroundColor(ThemeColors.getPlaceholderColor(theme));
            categoryStatus.setBackgroundColor(ThemeColors.getPlaceholderColor(theme));
            priceText.setBackgroundColor(ThemeColors.getPlaceholderColor(theme));
            introduction.setBackgroundColor(ThemeColors.getPlaceholderColor(theme));
            introductionTxt.setBackgroundColor(ThemeColors.getPlaceholderColor(theme));
            comment.setBackgroundColor(ThemeColors.getPlaceholderColor(theme));
            commentTxt.setBackgroundColor(ThemeColors.getPlaceholderColor(theme));
            userCover.setBackgroundColor(ThemeColors.getPlaceholderColor(theme));
            coverView.setBackgroundColor(ThemeColors.getPlaceholderColor(theme));
            scoreEmptyLeft.setBackgroundColor(ThemeColors.getPlaceholderColor(theme));
            scoreEmptyRight.setBackgroundColor(ThemeColors.getPlaceholderColor(theme));
        }
        // detail text color
        titleName.setTextColor(ThemeColors.getTextColor(theme));
        authorName.setTextColor(ThemeColors.getTextColor(theme));
        categoryStatus.setTextColor(ThemeColors.getTextColor(theme));
        priceText.setTextColor(ThemeColors.getTextColor(theme));
        introduction.setTextColor(ThemeColors.getTextColor(theme));
        introductionTxt.setTextColor(ThemeColors.getTextColor(theme));
        comment.setTextColor(ThemeColors.getTextColor(theme));
        commentTxt.setTextColor(ThemeColors.getTextColor(theme));
        // detail sub text color
        scoreText.setTextColor(ThemeColors.getHighlightColor(theme));
        scoreTips.setTextColor(ThemeColors.getSubTextColor(theme));
        readingNumTips.setTextColor(ThemeColors.getSubTextColor(theme));
        // The reading count is rebuilt only when bound data has an attribute, so its highlight
        // follows the new theme.
        if (bookDetail != null && bookDetail.attribute != null) {
            readingNum.setTextColor(ThemeColors.getTextColor(theme));
            readingNum.setText(bookDetail.attribute.buildReadNumText(ThemeColors.getHighlightColor(theme)));
        }
        introductionAll.setTextColor(ThemeColors.getSubTextColor(theme));
        commentAll.setTextColor(ThemeColors.getSubTextColor(theme));

        //文本末端的箭头图标
        Drawable arrowDrawable = getTintedDrawable(R.drawable.ic_read_detail_arrow, ThemeColors.getSubTextColor(theme));
        introductionAll.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
        commentAll.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
        //背景
        Drawable background = getTintedDrawable(R.drawable.ic_read_page_detail_bg, ThemeColors.getBackgroundColor(theme));
        detailLayout.setBackground(background);

        //分割线
        dividerOne.setBackgroundColor(ThemeColors.getDividerColor(theme));
        dividerTwo.setBackgroundColor(ThemeColors.getDividerColor(theme));
        dividerThree.setBackgroundColor(ThemeColors.getDividerColor(theme));
        dividerFour.setBackgroundColor(ThemeColors.getDividerColor(theme));
        scoreEmptyMid.setBackgroundColor(ThemeColors.getDividerColor(theme));

    }

    @NotNull
    private Drawable getTintedDrawable(int resId, int color) {
        Drawable drawable = APP.getResources().getDrawable(resId);
        DrawableCompat.setTint(DrawableCompat.wrap(drawable), color);
        return drawable;
    }


    /**
     * When a task is already known, the exposure event is sent now, but only if the block is
     * visible. Otherwise pendingExpose is set, and refreshRedEnvelopes sends the event once the
     * block is shown. For example, a call before the detail arrives sets the flag, then binding
     * shows the block, sends "get_Item" and clears the flag.
     */
    public void setPageInfo(String pageName, int bookId, int chapterNumber) {
        this.bookId = bookId;
        this.chapterNumber = chapterNumber;
        this.pageName = pageName;
        if (redEnvelopesTask != null) {
            trackRedEnvelopeEvent("get_Item");
        } else {
            pendingExpose = true;
        }
    }

    /**
     * Static accessor for the given instance's introduction text view.
     */
    public static TextView getIntroductionTxt(ReadPageDetailView detailView) {
        return detailView.introductionTxt;
    }

    /**
     * Static accessor for the given instance's "all" link.
     */
    public static TextView getIntroductionAll(ReadPageDetailView detailView) {
        return detailView.introductionAll;
    }

    /**
     * Builds the comment-click payload and adds item_id only when book info exists; any JSON error
     * is swallowed and nothing is sent.
     */
    private void trackCommentClick() {
        try {
            JSONObject data = new JSONObject();
            data.put("$is_first_time", true);
            data.put("comment_resouce", "阅读页");
            data.put("chapters_id", 1);
            data.put("item_type", "book");
            if (bookDetail != null && bookDetail.mCardBookInfoBean != null) {
                data.put("item_id", bookDetail.mCardBookInfoBean.getBookId());
            }
            SensorsTracker.trackEvent("click_bookcomment_action", data);
        } catch (Exception ignore) {

        }
    }

    /**
     * 是否等待上报书籍曝光数据
     */
    public boolean pendingExpose;

    /**
     * Three outcomes: no task hides the block and clears the pending exposure; the experiment
     * turned off does the same; otherwise the block is shown, filled and made clickable, and any
     * pending exposure is sent once.
     */
    private void refreshRedEnvelopes() {
        redEnvelopesTask = (RedEnvelopesTask) PluginRely.getTask(30);
        logDebug("RedEnvelopesTask", "当前详情页--红包金币任务：" + (redEnvelopesTask == null ? "没有可执行的任务" : redEnvelopesTask.toString()));
        if (redEnvelopesTask == null) {
            pendingExpose = false;
            dividerFour.setVisibility(View.GONE);
            redEnvelopesAuthorView.setVisibility(View.GONE);
            redEnvelopesLayout.setVisibility(View.GONE);
            return;
        }
        String from = "VIDEO_RED_PKG";
        boolean canShowRedEnvelopes = ExperimentUtil.isEnabled("VIDEOFREE", from, 100);
        logDebug("RedEnvelopesTask", from + "--激励视频是否可以展示：" + canShowRedEnvelopes);
        if (canShowRedEnvelopes) {
            dividerFour.setVisibility(View.VISIBLE);
            redEnvelopesAuthorView.setVisibility(View.VISIBLE);
            redEnvelopesLayout.setVisibility(View.VISIBLE);
            // Reset to clickable before styling so a block claimed earlier gets the active look
            // again.
            redEnvelopesLayout.setClickable(true);
            updateRedEnvelopeStyle();
            //填充红包任务数据
            redEnvelopesTitle.setText(redEnvelopesTask.getShowName());
            redEnvelopesContent.setText(redEnvelopesTask.getContent());
            // Puts the book cover into the envelope author view, which needs bound book info.
            loadCover(bookDetail.mCardBookInfoBean.getCoverUrl(), redEnvelopesAuthorView);
            //判断是否需要上报 显示数据曝光
            if (pendingExpose) {
                logDebug("RedEnvelopesTask", "更新数据信息时，上报曝光");
                trackRedEnvelopeEvent("get_Item");
                pendingExpose = false;
            }
        } else {
            pendingExpose = false;
            dividerFour.setVisibility(View.GONE);
            redEnvelopesAuthorView.setVisibility(View.GONE);
            redEnvelopesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses one of four looks, night or day crossed with claimable or claimed, keyed on
     * isClickable. The null check covers calls before the views are found.
     */
    public void updateRedEnvelopeStyle() {
        if (redEnvelopesLayout == null) {
            return;
        }
        if (nightMode) {
            redEnvelopesCover.setImageResource(R.drawable.ic_red_envelopes_night);
            redEnvelopesDivider.setBackgroundColor(0x08FFFFFF);
            redEnvelopesAuthorView.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(5), APP.getResources().getColor(R.color.chapter_end_comment_bg_night)));
            redEnvelopesAuthorView.setAlpha(0.3f);
            if (redEnvelopesLayout.isClickable()) {
                redEnvelopesCover.setAlpha(1.0f);
                redEnvelopesTitle.setTextColor(0x2EFFFFFF);
                redEnvelopesContent.setTextColor(0x1AFFFFFF);
                redEnvelopesLayout.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), 0xFF402500));
            } else {
                redEnvelopesCover.setAlpha(0.3f);
                redEnvelopesTitle.setTextColor(0x0DFFFFFF);
                redEnvelopesContent.setTextColor(0x0DFFFFFF);
                redEnvelopesLayout.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), 0xFF261600));
            }

        } else {
            redEnvelopesCover.setImageResource(R.drawable.ic_red_envelopes);
            redEnvelopesDivider.setBackgroundColor(0x26FFFFFF);
            redEnvelopesAuthorView.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(5), APP.getResources().getColor(R.color.chapter_end_comment_bg)));
            redEnvelopesAuthorView.setAlpha(1f);
            if (redEnvelopesLayout.isClickable()) {
                redEnvelopesCover.setAlpha(1.0f);
                // 0xE6000000 + 0xFFFFFF gives 0xE6FFFFFF because the bits do not overlap; day text
                // colors match in both branches, so only cover alpha and background differ.
                redEnvelopesTitle.setTextColor(0xE6000000 + 0xFFFFFF);
                redEnvelopesContent.setTextColor(0xB3000000 + 0xFFFFFF);
                redEnvelopesLayout.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), 0xFFFF9600));
            } else {
                redEnvelopesCover.setAlpha(0.3f);
                redEnvelopesTitle.setTextColor(0xE6000000 + 0xFFFFFF);
                redEnvelopesContent.setTextColor(0xB3000000 + 0xFFFFFF);
                redEnvelopesLayout.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), 0xFFFFE4BD));
            }
        }
    }

    /**
     * Static accessor used from the claim callback to reach this instance's envelope block.
     */
    public static ViewGroup getRedEnvelopesLayout(ReadPageDetailView detailView) {
        return detailView.redEnvelopesLayout;
    }

    /**
     * Sends only when a task exists and the block is visible; the payload carries the page name,
     * book id and chapter number from setPageInfo, and exceptions are printed.
     */
    private void trackRedEnvelopeEvent(String event) {
        if (redEnvelopesTask != null && redEnvelopesLayout != null && redEnvelopesLayout.getVisibility() == View.VISIBLE) {
            try {
                JSONObject object = new JSONObject();
                object.put("page", pageName);
                object.put("block", "item");
                object.put("position", "作者红包");
                object.put("content", "红包");
                object.put("button", "领取");
                object.put("content_number", redEnvelopesTask.getShowName());
                object.put("book_id", bookId);
                object.put("chapter_number", chapterNumber);
                MineRely.sensorsTrack(event,object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void logDebug(String TAG, String MSG) {
    }


    /**
     * Click counterpart of the exposure event, with the same payload and visibility check.
     */
    private void trackClickItem() {
        trackRedEnvelopeEvent("click_Item");
    }

    /**
     * Returns the stored activity, which is null after release.
     */
    public static Activity getActivity(ReadPageDetailView view) {
        return view.activity;
    }

    /**
     * Static bridge from the claim callback to handleRewardResult.
     */
    public static void onRedEnvelopeResult(ReadPageDetailView detailView, TaskResponseBean responseBean) {
        detailView.handleRewardResult(responseBean);
    }

    /**
     * 处理领取结果--》作者红包
     */
    private void handleRewardResult(TaskResponseBean responseBean) {
        boolean canShowRewardVideo = false;
        if (responseBean != null) {
            String from = "VIDEO_RED_PKG";
            canShowRewardVideo = ExperimentUtil.isEnabled("VIDEOFREE", from, 100);
            logDebug("RedEnvelopesTask", "详情/章尾红包视频是否可以展示：" + canShowRewardVideo);
            if (canShowRewardVideo) {
                RedEnvelopeDialog dialog = new RedEnvelopeDialog(activity, String.valueOf(responseBean.coin));//金币数量
                dialog.setPageInfo(pageName, "作者红包");
                dialog.show();
            }
        }
        if (!canShowRewardVideo) {
            //直接提示领取成功
            APP.showToast(R.string.video_exchange_gold_success);
        }
    }
}
