package com.torbedor.iReader.cartoon.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cartoon reader: the pages of one chapter (extras cartoonId, readingChapterId), one under
 * the other, as the backend serves them:
 * GET /api/cartoon/pages?cid=&chapter= -> {"code":0,"body":{"pages":[image url]}}.
 */
public class ActivityCartoon extends ActivityBase {

    public static final String URL_PAGES = URL.URL_BASE + "/api/cartoon/pages";

    private LinearLayout pageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        pageList = new LinearLayout(this);
        pageList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pageList);
        setContentView(scroll);
        String cartoonId = getIntent().getStringExtra(CartoonHelper.EXTRA_CARTOON_ID);
        int chapter = getIntent().getIntExtra(CartoonHelper.EXTRA_CHAPTER, 1);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    JSONObject body = json.optJSONObject("body");
                    final JSONArray pages = body == null ? null : body.optJSONArray("pages");
                    if (pages == null) {
                        APP.showToast(json.optString("msg"));
                        return;
                    }
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showPages(pages);
                        }
                    });
                } catch (Exception e) {
                    APP.showToast(e.toString());
                }
            }
        });
        channel.request(URL.appendURLParam(URL_PAGES + "?cid=" + cartoonId + "&chapter=" + chapter));
    }

    private void showPages(JSONArray pages) {
        for (int i = 0; i < pages.length(); i++) {
            final ImageView page = new ImageView(this);
            page.setAdjustViewBounds(true);
            pageList.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            String url = pages.optString(i);
            VolleyLoader.getInstance().get(url, FileDownloadConfig.getDownloadFullIconPathHashCode(url), new ImageListener() {
                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    page.setImageBitmap(response.mBitmap);
                }

                @Override
                public void onErrorResponse(ErrorVolley error) {
                }
            });
        }
    }
}
