/*
 * Shows reader themes in a grid and opens a detail fragment for the tapped one. onCreate builds
 * the grid and fills it at once from local type-2 records that pass the version filter. It then
 * shows a progress dialog while ThemeListLoader fetches the server list, and listCallback rebuilds
 * the grid from that result. buildThemeList puts a built-in default entry first, fills in empty
 * categories, and switches back to the default theme when the configured skin is not in the list.
 * Download changes are forwarded to the open detail fragment, and entering multi-window mode
 * closes that fragment.
 */
package com.torbedor.iReader.fileDownload.UI;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import ba.ThemeSkinCallback;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.ThemeDetailFragment;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import u6.ThemeListAdapter;
import u6.ThemeListLoader;

/**
 * 主题商店
 */
public class ActivitySkin extends ActivityPluginBase {

    /**
     * The detail fragment that is open, or null; download updates are forwarded to it and the
     * multi-window handler closes and clears it.
     */
    public ThemeDetailFragment themeDetailFragment;

    public static final String SKIN_POS_KEY = "skin_pos";

    /**
     * Reused on every build: buildThemeList clears it before adding the default entry and the new
     * items.
     */
    public ArrayList<FileDownloadInfor> themeList = new ArrayList<>();
    public final String mThemeDefaultTitle = APP.getString(R.string.theme_default_title);
    public ThemeListAdapter themeAdapter;
    public ThemeListLoader themeListLoader;
    public RecyclerView mRecyclerView;
    public final String defaultImageUrl1 = "http://images.example/theme/preview1.jpg";
    public final String defaultImageUrl2 = "http://images.example/theme/preview2.jpg";
    public final String defaultImageUrl3 = "http://images.example/theme/preview3.jpg";
    /**
     * Lower bound on the apply version of locally stored themes; filterNewThemes compares both
     * values as BigDecimal, so scientific notation on either side compares by numeric value.
     */
    public final String defaultVersionLimit = "1.6000003E7";

    /**
     * Blocked in multi-window mode; otherwise the title, the preview URLs and, when present, the
     * downloaded file path go to a new detail fragment, and a click event is recorded.
     */
    public ThemeListAdapter.ThemeItemClickListener itemClickListener = new ThemeListAdapter.ThemeItemClickListener() {
        @Override
        public void onItemClick(View view, int position, FileDownloadInfor info) {
            if (APP.isInMultiWindowMode){
                APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
                return;
            }

            // 在detailFragment里面选择设置
            Bundle bundle = new Bundle();
            ArrayList<String> picUrls = parsePreviewImages(info.mPreviewImg, position);
            bundle.putString("title", info.mShowName);
            bundle.putStringArrayList("url", picUrls);
            DOWNLOAD_INFO downloadInfo = info.mDownload_INFO;
            if (downloadInfo != null){
                bundle.putString("filePath", downloadInfo.filePathName);
            }
            themeDetailFragment = ThemeDetailFragment.newInstance(bundle);
            getCoverFragmentManager().startFragment(themeDetailFragment);

            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "theme_setting");
            map.put("page_name", "主题设置");
            map.put("cli_res_type", "theme");
            map.put("cli_res_name", info.mShowName);
            BEvent.clickEvent(map,true,null);
        }
    };

    /**
     * Used when the configured skin is missing from the list; only onSuccess acts, storing the
     * default theme title as the reader skin.
     */
    public ThemeSkinCallback downloadCallback = new ThemeSkinCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess() {
            // 切换成功后，记录为当前使用的主题
            ConfigMgr.getInstance().getGeneralConfig().changeReaderSkinTo(mThemeDefaultTitle);
        }

        @Override
        public void onFail() {

        }
    };

    @Override
    public void onDownloadChanged(FileDownloadInfor info) {
        // Read once into a local so the null check and the call use the same reference.
        ThemeDetailFragment fragment = themeDetailFragment;
        if (fragment != null) {
            fragment.updateDownloadInfo(info);
        }
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(APP.getString(R.string.theme_title));
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean isProcessed = false;
        // 910035 refreshes the grid and 910036 shows the network error toast; any other message
        // goes to the base class.
        switch (msg.what) {
            case 910035:
                themeAdapter.notifyDataSetChanged();
                isProcessed = true;
                break;
            case 910036:
                APP.showToast(R.string.download_net_error_tips);
                isProcessed = true;
                break;
        }
        return isProcessed ? true : super.handleMessage(msg);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_theme_list);

        initView();
        // 展示网络请求之前的列表状态
        showThemes(true, buildThemeList(filterNewThemes()));
        showProgressAndLoad();
    }

    @Override
    public void onCustomMultiWindowChanged(boolean isInMultiWindowMode) {
        super.onCustomMultiWindowChanged(isInMultiWindowMode);
        if (isInMultiWindowMode && themeDetailFragment!=null){
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            getCoverFragmentManager().finishFragmentWithAnimation(themeDetailFragment);
            themeDetailFragment = null;
        }
    }

    // 过滤低版本的主题皮肤
    private ArrayList<FileDownloadInfor> filterNewThemes() {
        // Returns null when the manager has no type-2 records, which buildThemeList treats as no
        // items. Records with a null mApplyVer are dropped, and the rest are kept only if their
        // apply version is at or above defaultVersionLimit.
        ArrayList<FileDownloadInfor> entranceList = FileDownloadManager.getInstance().getFilePropertys(2);
        if (null != entranceList && entranceList.size() != 0) {
            ArrayList<FileDownloadInfor> resultList = new ArrayList<>();
            BigDecimal releaseVerStr = new BigDecimal(defaultVersionLimit);

            for (int i = 0; i < entranceList.size(); i++) {
                if (entranceList.get(i) != null) {
                    if (entranceList.get(i).mApplyVer != null) {
                        BigDecimal applyVerStr = new BigDecimal(entranceList.get(i).mApplyVer);
                        if (applyVerStr.compareTo(releaseVerStr) >= 0) {
                            resultList.add(entranceList.get(i));
                        }
                    }
                }
            }
            return resultList;
        } else {
            return null;
        }
    }

    /**
     * Result 0 shows the no-network toast and closes the progress dialog; result 5 shows the
     * list-complete toast, rebuilds from fileList and closes the dialog; any other result does
     * nothing here.
     */
    public ThemeListLoader.ThemeLoadListener listCallback = new ThemeListLoader.ThemeLoadListener() {
        @Override
        public void onLoadResult(int result, ArrayList<FileDownloadInfor> fileList) {
            switch (result) {
                case 0:
                    // 当前无网络
                    APP.showToast(R.string.tip_net_error);
                    APP.hideProgressDialog();
                    break;
                case 5:
                    APP.showToast(R.string.theme_list_over);
                    // 展示网络请求的主题
                    showThemes(false, buildThemeList(fileList));
                    APP.hideProgressDialog();
                    break;
            }
        }
    };

    private void showProgressAndLoad() {
        // Cancelling the dialog cancels whichever loader the field holds at that moment, which is
        // the one created just below.
        APP.showProgressDialog(getString(R.string.dealing_tip), new APP.ProgressDialogListener() {
            @Override
            public void onCancel(Object tag) {
                ThemeListLoader loader = themeListLoader;
                if (loader != null) {
                    loader.cancel();
                }
            }
        }, null);

        themeListLoader = new ThemeListLoader(listCallback);
        // 从服务器端读取主题列表,读取到之后由listCallback处理
        themeListLoader.load(URL.URL_THEME, 2);
    }

    private void showThemes(boolean isInit, ArrayList<FileDownloadInfor> itemList) {
        if (isInit) {
            updateAdapter(itemList);
        } else {
            // 网络回调在子线程，切回主线程刷新
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAdapter(itemList);
                }
            });
        }
    }

    private void updateAdapter(ArrayList<FileDownloadInfor> itemList) {
        themeAdapter.setData(itemList);
        themeAdapter.notifyDataSetChanged();
    }

    // 构建主题的数据列表
    private ArrayList<FileDownloadInfor> buildThemeList(ArrayList<FileDownloadInfor> list) {
        themeList.clear();
        // 默认主题
        themeList.add(0, new FileDownloadInfor(2, null, 2304, null, null,
                mThemeDefaultTitle, "", "1.0", null, null,
                0, mThemeDefaultTitle, false, null, APP.getString(R.string.theme_default_category), null));
        if (list != null && list.size() > 0) {
            themeList.addAll(list);
        }
        // 补全分类标签，并检查当前主题是否在列表中
        boolean isFound = false;
        ArrayList<FileDownloadInfor> resultList = new ArrayList<>();
        // The default entry carries mThemeDefaultTitle as its show name, so a configured reader
        // skin equal to that title is always found.
        for (int j = 0, len = themeList.size(); j < len; j++) {
            FileDownloadInfor infor = themeList.get(j);
            // update分类字段处理
            if (TextUtils.isEmpty(infor.mCategory)) {
                infor.mCategory = APP.getString(R.string.theme_other_category);
            }
            resultList.add(infor);
            if (!TextUtils.isEmpty(infor.mShowName)) {
                if (infor.mShowName.equals(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin)) {
                    isFound = true;
                }
            }
        }
        // 当前的主题不在主题商店列表里面，会重置成默认
        if (!isFound) {
            // When no entry matches, the theme mode is set to 0 on the UI thread with
            // downloadCallback, since this method also runs from the loader's result callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ThemeManager.getInstance().setThemeMode(0, null, downloadCallback);
                }
            });
        }
        return resultList;
    }

    /**
     * An empty value at position 0, the default entry, yields the three built-in preview URLs,
     * while an empty value elsewhere yields null. Otherwise each JSON array element is taken as a
     * string, and malformed JSON returns the URLs collected before the error, possibly none.
     */
    private ArrayList<String> parsePreviewImages(String previewImages, int position) {
        if (TextUtils.isEmpty(previewImages)) {
            if (position == 0) {
                ArrayList<String> url = new ArrayList<>();
                url.add(defaultImageUrl1);
                url.add(defaultImageUrl2);
                url.add(defaultImageUrl3);
                return url;
            }
        } else {
            ArrayList<String> url = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(previewImages);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    url.add((String) array.optString(i));
                }
            } catch (JSONException e) {
                LOG.e("previewImg json exception");
            }
            return url;
        }
        return null;
    }

    /**
     * 初始化界面控件容器
     */
    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_list);
        themeAdapter = new ThemeListAdapter(this);
        // Three columns on tablets and two on other devices, laid out vertically.
        RecyclerView.LayoutManager manager = new GridLayoutManager(this, DeviceInfor.isTabletDevice() ? 3 : 2, GridLayoutManager.VERTICAL, false);

        // 设置条目点击回调
        themeAdapter.setOnItemClickListener(itemClickListener);

        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(themeAdapter);
        themeAdapter.onAttachedToRecyclerView(mRecyclerView);
    }
}
