/*
 * Shows a card for the book recorded at the last cold start, read from a local JSON file.
 * loadColdBook parses that file into a ColdBook, makes the card visible, fills in the name and
 * chapter progress, and loads the cover through VolleyLoader, falling back to a default cover. The
 * close button hides the card; the continue button and the card body both forward the continue id
 * to the presenter. Each display and click is reported to analytics. The presenter is used without
 * a null check, so setPresenter has to be called before the card can be clicked.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;

import analytics.EventTracker;

import ma.BitmapFetcher;

import org.json.JSONObject;

import ya.ProxyChecker;

public class ColdOpenBookPop extends RelativeLayout implements View.OnClickListener {

    public com.torbedor.iReader.ui.view.MultiShapeView coverView;
    public ImageView closeButton;
    public TextView bookNameText;
    public TextView readProgressText;
    public TextView continueButton;

    /// 冷启动的书籍信息
    public ColdBook coldBook;

    public ProxyChecker presenter;

    public ColdOpenBookPop(Context context) {
        super(context);
        initViews();
    }

    public ColdOpenBookPop(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ColdOpenBookPop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Reports a click with the button label. item_id falls back to 0 when no book has been loaded,
     * and any failure is only logged.
     */
    private void trackClickEvent(String button){
        try {
            JSONObject object = new JSONObject();
            object.put("page","书城");
            object.put("position","书城");
            object.put("content","阅读进度信息展示");
            object.put("button",button);
            object.put("item_id",coldBook == null ? 0 : coldBook.bookId);
            EventTracker.track("click_Item", object);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Reports the card being shown for the given book; errors are logged and swallowed.
     */
    private void trackGetEvent(int bookId){
        try {
            JSONObject object = new JSONObject();
            object.put("page","书城");
            object.put("position","书城");
            object.put("content","阅读进度信息展示");
            object.put("item_id",bookId);
            EventTracker.track("get_Item", object);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.cold_open_book_pop, this);
        coverView = findViewById(R.id_2.cover_iv);
        closeButton = findViewById(R.id_2.close_iv);
        bookNameText = findViewById(R.id_2.book_name_tv);
        readProgressText = findViewById(R.id_2.read_progress_tv);
        continueButton = findViewById(R.id_2.read_continue_tv);
        closeButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        // The card itself is registered as a click target, so a tap anywhere outside the close
        // button acts as continue.
        setOnClickListener(this);
    }

    /// 本地加载最近冷启动的书籍
    public void loadColdBook(){
        String localJson = Util.readJson(PATH.getColdOpenBookFilePath());
        // A missing or empty file leaves the card's visibility unchanged.
        if(TextUtils.isEmpty(localJson)){
            return;
        }
        try {
            if(PluginRely.isDebuggable()){
                LOG.I("coldOpenBook","读取的数据为:" + localJson);
            }
            coldBook = JSON.parseObject(localJson, ColdBook.class);
            // The card is shown only when parsing gives a book with a non-empty name; otherwise it
            // stays as it was.
            if(coldBook != null && !TextUtils.isEmpty(coldBook.bookName)){
                setVisibility(VISIBLE);
                // 上报曝光埋点
                trackGetEvent(coldBook.bookId);
                setBookName(coldBook.bookName);
                // The stored chapter index is zero-based, so one is added for display.
                setReadProgress((coldBook.currentChapIndex + 1) + "");

                // 加载封面
                final String coverPath = PATH.getBookCoverPath(coldBook.bookPath);
                String coverUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + coldBook.bookId);
                VolleyLoader.getInstance().get(coverUrl, coverPath, new ImageListener() {

                    @Override
                    public void onErrorResponse(ErrorVolley arg0) {
                        // The default cover is applied only when the failed request belongs to
                        // this book's cover path.
                        if (arg0 != null && arg0.mCacheKey.equals(coverPath)) {
                            // 加载默认封面
                            Bitmap defaultBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.cover_default);
                            coverView.setImageBitmap(defaultBitmap);
                        }
                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        // A valid bitmap is used only if its cache key matches this cover. An
                        // invalid bitmap gets the default cover whatever its key, and a valid
                        // bitmap for another key is ignored.
                        if (!BitmapFetcher.isInvalid(response.mBitmap) && response.mCacheKey.equals(coverPath)) {
                            coverView.setImageBitmap(response.mBitmap);
                        } else if (BitmapFetcher.isInvalid(response.mBitmap)) {
                            // 封面无效时加载默认封面
                            Bitmap defaultBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.cover_default);
                            coverView.setImageBitmap(defaultBitmap);
                        }
                    }
                });
            }

        }catch (Exception e){
            // Any failure while parsing or filling the card is reported as a custom crash and
            // logged, not thrown.
            CrashHandler.throwCustomCrash("DJ_CRASH_Coldpop",e);
            LOG.e(e);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Close is checked first. Both continue paths send the continue button's id, so the
        // presenter cannot tell a card tap from a button tap.
        if(closeButton == view){
            setVisibility(GONE);
            trackClickEvent("关闭");
        }else if(continueButton == view || this == view){
            presenter.onViewClick(R.id_2.read_continue_tv);
            trackClickEvent("继续阅读");
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setBookName(String bookName){
        bookNameText.setText(bookName);
    }

    public void setPresenter(ProxyChecker presenter) {
        this.presenter = presenter;
    }

    public void setReadProgress(String chapter){
        // Expects an already one-based chapter number as text, as loadColdBook passes.
        readProgressText.setText("上次阅读到第" + chapter + "章");
    }
}
