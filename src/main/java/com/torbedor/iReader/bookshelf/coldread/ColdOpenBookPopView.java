/*
 * Shows a card offering to resume the most recent book from reading history, with a cover, a title
 * line, a progress line and a continue button. show() checks the network, picks a history record
 * through ColdStartHelper according to A/B options, and skips blocked or nameless books. For a
 * record that passes, it makes the card visible, fixes the chapter index, fills the texts, tags
 * the views with the record, reports one exposure event and loads the cover asynchronously.
 * continueText and the kocView tag are set while binding and read later by both report methods.
 * setPresenter must be called before the user can tap the button or the card, because onClick
 * passes those taps to the presenter.
 */
package com.torbedor.iReader.bookshelf.coldread;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.PreferenceHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.RiskBookManager;
import com.torbedor.iReader.bookshelf.manager.ReadEndView;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.ui.presenter.ContinueReadPresenter;
import com.torbedor.iReader.ui.view.MultiShapeView;

import org.json.JSONObject;

/**
 * 冷启动弹窗
 */

public class ColdOpenBookPopView extends ConstraintLayout implements View.OnClickListener {

    private MultiShapeView coverView;
    private ImageView closeView;
    private TextView bookNameView;
    private TextView kocView;
    private TextView progressView;
    private TextView continueView;
    private ContinueReadPresenter presenter;
    /**
     * Button label chosen in bindContent; onClick reuses it as the position, and for the continue
     * path as the button value, of the click event.
     */
    private String continueText;
    /**
     * Limits reportShow to one exposure event per view instance, even if show() runs again.
     */
    private boolean reported;

    /**
     * Every constructor ends in initView, so the card is wired the same way whether it is built in
     * code or inflated from XML.
     */
    public ColdOpenBookPopView(Context context) {
        super(context);
        initView();
    }

    public ColdOpenBookPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColdOpenBookPopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflation must come first, because the findViewById calls below look up children of the
        // inflated layout.
        inflate(getContext(), R.layout.cold_open_book_pop_layout, this);
        // The Bt1/Bt2 component group gets an 8dp radius with a translucent black fill; every
        // other group gets a 16dp radius with a grey fill.
        setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(ABTestUtil.isComponentBt1OrBt2() ? 8 : 16), ABTestUtil.isComponentBt1OrBt2() ? 0xd9000000 : 0xfaa6a6a6));
        coverView = (MultiShapeView) findViewById(R.id.cover_iv);
        closeView = (ImageView) findViewById(R.id.close_iv);
        bookNameView = (TextView) findViewById(R.id.book_name_tv);
        kocView = (TextView) findViewById(R.id.read_koc_tv);
        progressView = (TextView) findViewById(R.id.read_progress_tv);
        continueView = (TextView) findViewById(R.id.read_continue_tv);
        continueView.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(ABTestUtil.isComponentBt1OrBt2() ? 12 : 16), 0xffffd76e));
        // Runs only after every view field is assigned, because applyStyle reads and rewrites
        // their layout params.
        applyStyle();
        closeView.setOnClickListener(this);
        continueView.setOnClickListener(this);
        // The root also listens for clicks, so a tap anywhere on the card is handled like a tap on
        // the continue button.
        setOnClickListener(this);
    }

    /**
     * Restyles only for the Bt1/Bt2 group, using 12dp margins, a 24dp button height and smaller
     * text; other groups keep the layout XML values.
     */
    private void applyStyle() {
        if (!ABTestUtil.isComponentBt1OrBt2()) return;
        int margin = Util.dipToPixel2(12), textMargin = Util.dipToPixel2(16), tvHeight = Util.dipToPixel2(24);
        ViewGroup.LayoutParams coverLp = coverView.getLayoutParams();
        if (coverLp instanceof LayoutParams) {
            LayoutParams clp = (LayoutParams) coverLp;
            clp.leftMargin = margin;
            clp.bottomMargin = margin;
            clp.topMargin = margin;
            coverView.setLayoutParams(clp);
        }
        bookNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bookNameView.setPadding(0, 0, margin, 0);
        kocView.setPadding(0, 0, margin, 0);
        kocView.setTextColor(0xd9ffffff);
        progressView.setPadding(0, 0, margin, 0);
        progressView.setTextColor(0xd9ffffff);
        ViewGroup.LayoutParams continueLp = continueView.getLayoutParams();
        // The height, margin, colour and text size are applied only when the params are
        // ConstraintLayout params; otherwise the button keeps its XML style.
        if (continueLp instanceof LayoutParams) {
            LayoutParams clp = (LayoutParams) continueLp;
            clp.height = tvHeight;
            clp.rightMargin = margin;
            continueView.setLayoutParams(clp);
            continueView.setTextColor(Color.BLACK);
            continueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }

    /**
     * The same record goes on the button, the close icon and the root, so onClick can read it back
     * from whichever view was tapped.
     */
    private void setTags(ReadHistoryModel readHistoryModel) {
        continueView.setTag(readHistoryModel);
        closeView.setTag(readHistoryModel);
        setTag(readHistoryModel);
    }

    private void loadCover(ReadHistoryModel readHistoryModel) {
        // The local cover path is the cache key, and both callbacks compare against it.
        final String localPath = PATH.getBookCoverPath(readHistoryModel.bookPath);
        String coverUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + readHistoryModel.bookId);
        // Type 26 records take their cover URL from ReadEndView; all other types download by
        // bookId.
        if (readHistoryModel.type == 26) coverUrl = ReadEndView.getCoverUrl(readHistoryModel.type, readHistoryModel.getBookIdInt());
        VolleyLoader.getInstance().get(coverUrl, localPath, new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley error) {
                // Errors whose cache key is not the local path are ignored; a matching error shows
                // the group's default cover.
                if (error != null && error.mCacheKey.equals(localPath)) {
                    Bitmap coverBitmap = VolleyLoader.getInstance().get(getContext(), ABTestUtil.isComponentBt1OrBt2() ? R.drawable.ic_read_end_default_cover_1 : R.drawable.cover_default);
                    coverView.setCoverBitmap(coverBitmap);
                }
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // A non-empty bitmap is used only if its key matches; an empty bitmap falls back
                // to the default cover whatever its key.
                if (!BitmapUtil.isEmptyBitmap(response.mBitmap) && response.mCacheKey.equals(localPath)) {
                    coverView.setCoverBitmap(response.mBitmap);
                } else if (BitmapUtil.isEmptyBitmap(response.mBitmap)) {
                    Bitmap coverBitmap = VolleyLoader.getInstance().get(getContext(), ABTestUtil.isComponentBt1OrBt2() ? R.drawable.ic_read_end_default_cover_1 : R.drawable.cover_default);
                    coverView.setCoverBitmap(coverBitmap);
                }
            }
        });
    }

    /**
     * Chooses the progress line t and the button label. Type 26 always gets the listening wording,
     * type 24 branches on A/B values, and other types keep hasRead.
     */
    private void bindContent(ReadHistoryModel readHistoryModel) {
        String hasRead = "上次阅读到第" + readHistoryModel.chapIndex + "章";
        String t = hasRead;
        String unStart = "未开始阅读";
        continueText = "继续阅读";
        // Looked up only for the listening check below; null when the book is not in the database.
        BookItem book = DBAdapter.getInstance().queryBookID(readHistoryModel.getBookIdInt(), readHistoryModel.type);
        boolean isTest1Group = ABTestUtil.isTest1Group();
        // Defaults to false when unset, and only the test2 branch reads it.
        boolean inReadScene = PreferenceHelper.getInstance().getBoolean("key_in_read_scene", false);
        if (readHistoryModel.type == 26) {
            continueText = "继续听书";
            t = "上次听到第" + readHistoryModel.chapIndex + "章";
        } else {
            if (readHistoryModel.type == 24) {
                // Option 933 values exp-1 or exp-2 force the control wording, whatever the base
                // group value is.
                boolean isTxtClose = "exp-1".equals(ABTestUtil.getOption933Value()) || "exp-2".equals(ABTestUtil.getOption933Value());
                String title = ABTestUtil.getBaseGroupValue();
                LOG.APM_D(LOG.DJ_CONTINUE_READ_POP, " 初始化按钮文案   key: f_4C1CB9CDA3E745EE9B7F8B827F95C992 value: " + title);
                // The listening wording needs the last status to be the string "true", and either
                // the test1 group or a database entry whose book file exists.
                if (isTxtClose || TextUtils.isEmpty(title)) {
                    // 对照组
                    if ("true".equals(readHistoryModel.isLastReadStatusTTS)
                            && (isTest1Group || (book != null && FILE.isExist(readHistoryModel.bookPath)))) {
                        continueText = "继续听书";
                        t = "上次听到第" + readHistoryModel.chapIndex + "章";
                    } else {
                        if (readHistoryModel.type == 24) {
                            t = hasRead;
                        } else {
                            t = "";
                        }
                    }
                    // Example with the relative-day wording on: updateTime one hour before the
                    // value from DATE.getTodayStartTime() fails the first check and passes the
                    // second (86400000 ms is one day). So "上次阅读到第5章" becomes "昨天阅读到第5章", and
                    // removing 阅 gives "昨天读到第5章".
                    if (ABTestUtil.isContinueReadButtonMatch("test1")) {
                        long startTime = DATE.getTodayStartTime();
                        if (readHistoryModel.updateTime > startTime) {
                            t = t.replace("上次", "今天");
                        } else if (readHistoryModel.updateTime > (startTime - 86400000L)) {
                            t = t.replace("上次", "昨天");
                        } else if (readHistoryModel.updateTime > (startTime - 172800000L)) {
                            // Records older than two days keep "上次" but still lose 阅 below, and an
                            // empty t stays empty.
                            t = t.replace("上次", "前天");
                        }
                        t = t.replace("阅","");
                    }
                } else if ("test1".equalsIgnoreCase(title)) {
                    LOG.APM_D(LOG.DJ_CONTINUE_READ_POP, " 实验组1 ");
                    continueText = "继续阅读";
                    t = hasRead;
                } else if ("test2".equalsIgnoreCase(title)) {
                    LOG.APM_D(LOG.DJ_CONTINUE_READ_POP, " 实验组2 退出时听的状态：isLastReadStatusTTS " + readHistoryModel.isLastReadStatusTTS + " 退出时是否在阅读场景：inReadScene " + inReadScene);
                    // 实验组 2 规则；如果最后状态为听书，则判断，如果退出时在阅读场景为true 则走实验组1 的；其他走听书的状态
                    if ("true".equals(readHistoryModel.isLastReadStatusTTS)) {
                        if (inReadScene) {
                            t = hasRead;
                            continueText = "继续阅读";
                        } else {
                            continueText = "继续听书";
                            t = "上次听到第" + readHistoryModel.chapIndex + "章";
                        }
                    } else {
                        t = hasRead;
                        continueText = "继续阅读";
                    }
                } else {
                    LOG.APM_D(LOG.DJ_CONTINUE_READ_POP, " 对照组 ");
                    if ("true".equals(readHistoryModel.isLastReadStatusTTS)
                            && (isTest1Group || (book != null && FILE.isExist(readHistoryModel.bookPath)))) {
                        continueText = "继续听书";
                        t = "上次听到第" + readHistoryModel.chapIndex + "章";
                    } else {
                        if (readHistoryModel.type == 24) {
                            t = hasRead;
                        } else {
                            t = "";
                        }
                    }
                    if (ABTestUtil.isContinueReadButtonMatch("test1")) {
                        long startTime = DATE.getTodayStartTime();
                        if (readHistoryModel.updateTime > startTime) {
                            t = t.replace("上次", "今天");
                        } else if (readHistoryModel.updateTime > (startTime - 86400000L)) {
                            t = t.replace("上次", "昨天");
                        } else if (readHistoryModel.updateTime > (startTime - 172800000L)) {
                            t = t.replace("上次", "前天");
                        }
                        t = t.replace("阅","");
                    }
                }
            }
        }
        // An empty readposition or a chapIndex of 0 or less overrides every wording chosen above.
        // Types other than 24 and 26 (local books) reach here with t still hasRead.
        if (TextUtils.isEmpty(readHistoryModel.readposition) || readHistoryModel.chapIndex <= 0) {
            progressView.setText(unStart);
        } else {
            progressView.setText(t);
        }
        continueView.setText(continueText);
        // Stored under a key, so setTags can put the record in the plain tag without overwriting
        // this label.
        continueView.setTag(R.id.read_continue_tv, continueText);
        // Runs last, and sets the kocView tag that reportShow reads right after bindContent
        // returns.
        bindBookInfo(readHistoryModel);
    }

    /**
     * The card must already sit inside a ViewGroup, because the parent is cast and made visible
     * too.
     */
    private void showView() {
        setVisibility(View.VISIBLE);
        ((ViewGroup) getParent()).setVisibility(VISIBLE);
        if (ABTestUtil.isContinueReadButtonMatch("test1")) { // 实验组1 显示按钮动画
            // The pulse plays only for the test1 button group, and only until the animation has
            // once written the guide flag.
            if (!SPHelper.getInstance().getBoolean("sp_bookstore_continue_read_guide", false)) playGuideAnimation();
        }
    }

    /**
     * Returns without changing visibility when there is no network, no history record or a blocked
     * book, or when bookName is empty.
     */
    public void show() {
        ReadHistoryModel readHistoryModel = null;
        if (NetworkUtil.isNetworkUnavailable()) {
            LOG.I("ContinueRead", "无网不显示继续阅读");
            return;
        } else {
            // Option 933 experiments use getColdOpenModel(false); option 15 test2 with an expired
            // time uses the last-read record; all others use getColdOpenModel(true).
            if ("exp-1".equals(ABTestUtil.getOption933Value()) || "exp-2".equals(ABTestUtil.getOption933Value())) { // 实验组
                readHistoryModel = ColdStartHelper.getColdOpenModel(false);
            } else if ("test2".equals(ABTestUtil.getOption15Value()) && ABTestUtil.isContinueReadTimeExpired()) { //实验二
                readHistoryModel = ColdStartHelper.getLastReadModel();
            } else { //对照组
                readHistoryModel = ColdStartHelper.getColdOpenModel(true);
            }
        }
        if (readHistoryModel == null) {
            if (PluginRely.isDebuggable()) {
                LOG.I("ContinueRead", "继续阅读:没查到上次阅读书籍");
            }
            return;
        }
        if (RiskBookManager.isBlocked(readHistoryModel.bookId, false)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("risk_ContinueRead", "继续阅读:上次阅读书籍被屏蔽了，不显示");
            }
            return;
        }
        try {
            if (!TextUtils.isEmpty(readHistoryModel.bookName)) {
                showView();
                // Comes before bindContent, so a type 26 record at chapter 0 shows as chapter 1
                // instead of "未开始阅读".
                fixChapIndex(readHistoryModel);
                bindContent(readHistoryModel);
                setTags(readHistoryModel);
                // Must follow bindContent, which sets continueText and the kocView tag included in
                // the event.
                reportShow(readHistoryModel.getBookIdInt(), continueText, readHistoryModel.mDbPosition);
                loadCover(readHistoryModel);
            }
        } catch (Exception e) {
            CrashHandler.throwCustomCrash("DJ_CRASH_Coldpop", e);
            LOG.e(e);
        }
    }

    /**
     * With a kocValue, the title line shows that value and the second line shows the book name,
     * with a 3dp gap above the progress line. Otherwise the title shows the book name, the second
     * line is hidden and the gap is 6dp.
     */
    public void bindBookInfo(ReadHistoryModel readHistoryModel) {
        if (readHistoryModel == null) return;
        int kocVisibility = View.GONE;
        if (!TextUtils.isEmpty(readHistoryModel.kocValue)) {
            ViewGroup.LayoutParams spLp = progressView.getLayoutParams();
            // 修改间距
            if (spLp instanceof LayoutParams) {
                LayoutParams clp = (LayoutParams) spLp;
                clp.topMargin = Util.dipToPixel2(3);
            }
            progressView.setLayoutParams(spLp);
            bookNameView.setText(readHistoryModel.kocValue);
            kocView.setText("书名：" + readHistoryModel.bookName);
            // The kocView tag holds kocValue or an empty string, and both reports add content1
            // only when it is non-empty.
            kocView.setTag(readHistoryModel.kocValue);
            kocVisibility = View.VISIBLE;
        } else {
            // 修改间距
            ViewGroup.LayoutParams spLp = progressView.getLayoutParams();
            if (spLp instanceof LayoutParams) {
                LayoutParams clp = (LayoutParams) spLp;
                clp.topMargin = Util.dipToPixel2(6);
            }
            progressView.setLayoutParams(spLp);
            bookNameView.setText(readHistoryModel.bookName);
            kocView.setTag("");
        }
        kocView.setVisibility(kocVisibility);
    }

    public void setCover(Bitmap bitmap) {
        coverView.setBitmap(bitmap);
    }

    /**
     * Changes the record in place; only a type 26 chapter of 0 becomes 1, so negative values still
     * show as not started.
     */
    private void fixChapIndex(ReadHistoryModel book) {
        if (book.type == 26) {
            book.chapIndex = book.chapIndex == 0 ? 1 : book.chapIndex;
        }
    }

    public void setPresenter(ContinueReadPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Close hides only this card, not the parent that showView made visible, and sets
        // ColdStartHelper.ttsActive.
        if (closeView == v) {
            setVisibility(GONE);
            ColdStartHelper.ttsActive = true;
            // The record comes from setTags; reportClick reads its bookId and mDbPosition.
            ReadHistoryModel historyModel = (ReadHistoryModel) v.getTag();
            reportClick(historyModel, "关闭", continueText);
        } else if (continueView == v || ColdOpenBookPopView.this == v) {
            // Both the button and the card body pass the button id, so the presenter cannot tell
            // them apart.
            presenter.onContinueReadClick(v, R.id.read_continue_tv);
            ReadHistoryModel historyModel = (ReadHistoryModel) v.getTag();
            reportClick(historyModel, continueText, continueText);
        }
        // Every click is tracked here, including clicks on views that match neither branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * content_number is 1-based, so a record at history position 0 is reported as 1.
     */
    private void reportShow(int bookId, String modeDesc, final int indexInHistory) {
        if (reported) return;
        try {
            JSONObject data = new JSONObject();
            data.put("page", "书城");
            data.put("position", modeDesc);
            data.put("content", "阅读进度信息展示");
            data.put("item_id", bookId);
            data.put("item_type", "button");
            data.put("window_type", "单本书");
            data.put("content_number", indexInHistory + 1);
            ABTestUtil.appendAbResults(data);
            if (kocView != null && kocView.getTag() instanceof String && !TextUtils.isEmpty(((String) kocView.getTag())))
                data.put("content1", (String) kocView.getTag());
            SensorsDataHelper.trackEvent2("get_Item", data);
            // Set only after the event is sent, so a failure in building the data lets a later
            // show() try again.
            reported = true;
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * desc fills the button field ("关闭" for close, else the label), while type fills position;
     * onClick always passes continueText as type.
     */
    private void reportClick(ReadHistoryModel readHistoryModel, String desc, String type) {
        try {
            JSONObject data = new JSONObject();
            data.put("page", "书城");
            data.put("position", type);
            data.put("item_type", "button");
            data.put("content", "阅读进度信息展示");
            data.put("button", desc);
            data.put("item_id", readHistoryModel.bookId);
            data.put("window_type", "单本书");
            data.put("content_number", readHistoryModel.mDbPosition + 1);
            ABTestUtil.appendAbResults(data);
            if (kocView != null && kocView.getTag() instanceof String && !TextUtils.isEmpty(((String) kocView.getTag())))
                data.put("content1", (String) kocView.getTag());
            SensorsDataHelper.trackEvent2("click_Item", data);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public void playGuideAnimation() {
        if (continueView == null) return;
        // Each axis pulses to 1.1 twice over 2 seconds, after a 1 second delay.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(continueView, "scaleX", 1.0f, 1.1f, 1.0f, 1.1f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(continueView, "scaleY", 1.0f, 1.1f, 1.0f, 1.1f, 1.0f);
        scaleXAnimator.setDuration(2000);
        scaleYAnimator.setDuration(2000);
        scaleXAnimator.setStartDelay(1000);
        scaleYAnimator.setStartDelay(1000);
        // Only the X animator carries the listener; onAnimationEnd also runs after a cancel, so a
        // cancelled pulse still sets the guide flag.
        scaleXAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 保存在本地
                SPHelper.getInstance().setBoolean("sp_bookstore_continue_read_guide", true);
            }
        });
        scaleXAnimator.start();
        scaleYAnimator.start();
    }
}
