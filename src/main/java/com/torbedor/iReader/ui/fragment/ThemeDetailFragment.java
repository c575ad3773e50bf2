/*
 * Builds the page in code: a title, a horizontal strip of preview images loaded with Glide, and
 * one action button. The button's text and its click both follow from the download state of
 * mFilePath and from whether this skin is the configured reader skin; updateButton and
 * onActionClick test the download cases in the same order. The host calls updateDownloadInfo to
 * push download changes for this path. A skin is applied through ThemeManager, and only on success
 * is its name recorded in the general config.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;

import ba.ThemeSkinCallback;

/**
 * One skin: its preview images and a button that downloads it, or applies it once downloaded.
 * Arguments: "title" (skin name), "url" (preview image urls), "filePath" (download path; none for
 * the default skin).
 */
public class ThemeDetailFragment extends BaseFragment {

    private String mTitle;
    private String mFilePath;
    private ArrayList<String> mPreviewUrls;
    private Button mActionButton;

    public static ThemeDetailFragment newInstance(Bundle bundle) {
        ThemeDetailFragment fragment = new ThemeDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null: no title, no previews, and a null filePath,
        // which is treated as the default skin that needs no download.
        Bundle args = getArguments();
        if (args != null) {
            mTitle = args.getString("title");
            mFilePath = args.getString("filePath");
            mPreviewUrls = args.getStringArrayList("url");
        }
    }

    @Override
    protected boolean isUseToolbar() {
        return false;
    }

    @Override
    protected String getFragmentTitle() {
        return mTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // A clickable root consumes taps, so they do not fall through to views behind the
        // fragment.
        root.setClickable(true);
        int pad = Util.dipToPixel(getActivity(), 16);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(getActivity());
        title.setText(mTitle);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        HorizontalScrollView scroll = new HorizontalScrollView(getActivity());
        LinearLayout images = new LinearLayout(getActivity());
        images.setOrientation(LinearLayout.HORIZONTAL);
        scroll.addView(images);
        if (mPreviewUrls != null) {
            for (String url : mPreviewUrls) {
                // Empty urls are skipped, so no blank image slot is added.
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                ImageView image = new ImageView(getActivity());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Each preview is 200dp wide and as tall as the strip; the strip scrolls once the
                // previews are wider than the screen.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.dipToPixel(getActivity(), 200),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                lp.rightMargin = pad / 2;
                images.addView(image, lp);
                Glide.with(this).load(url).into(image);
            }
        }
        // Height 0 with weight 1 gives the strip all the space left between the title and the
        // button.
        LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        scrollLp.topMargin = pad;
        root.addView(scroll, scrollLp);

        mActionButton = new Button(getActivity());
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClick();
            }
        });
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        btnLp.topMargin = pad;
        root.addView(mActionButton, btnLp);
        // Sets the first label; later changes come from clicks, updateDownloadInfo and a
        // successful apply.
        updateButton();
        return root;
    }

    /** A change of some download: shown when it is this skin's. */
    public void updateDownloadInfo(FileDownloadInfor info) {
        // Changes for other files, null infos and the default skin (no path) are ignored.
        if (info == null || mFilePath == null || !mFilePath.equals(info.getFilePath())) {
            return;
        }
        updateButton();
    }

    private DOWNLOAD_INFO downloadInfo() {
        // The default skin has no path, so it never has a download record.
        return mFilePath == null ? null : FileDownloadManager.getInstance().getDownloadInfo(mFilePath);
    }

    private boolean isInUse() {
        // Compared by title: this skin counts as in use when its name equals the configured
        // mReaderSkin.
        return mTitle != null && mTitle.equals(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin);
    }

    private void updateButton() {
        if (mActionButton == null) {
            return;
        }
        DOWNLOAD_INFO info = downloadInfo();
        // The in-use test comes first, so a skin in use shows "使用中" and is disabled whatever its
        // download state.
        if (isInUse()) {
            mActionButton.setText("使用中");
            mActionButton.setEnabled(false);
            return;
        }
        mActionButton.setEnabled(true);
        // The default skin, or a finished download, can be applied at once.
        if (mFilePath == null || (info != null && info.downloadStatus == DOWNLOAD_INFO.STATUS_FINISHED)) {
            mActionButton.setText("使用");
        } else if (info != null && info.downloadStatus == DOWNLOAD_INFO.STATUS_RUNNING) {
            // The percentage is truncated: 42.9 shows as "下载中 42%".
            mActionButton.setText("下载中 " + (int) info.mPercentage + "%");
        } else if (info != null && info.downloadStatus == DOWNLOAD_INFO.STATUS_PAUSED) {
            mActionButton.setText("继续下载");
        } else {
            // No download record, or any other status, offers a fresh download.
            mActionButton.setText("下载");
        }
    }

    private void onActionClick() {
        DOWNLOAD_INFO info = downloadInfo();
        if (mFilePath == null || (info != null && info.downloadStatus == DOWNLOAD_INFO.STATUS_FINISHED)) {
            applySkin();
        } else if (info != null && info.downloadStatus == DOWNLOAD_INFO.STATUS_RUNNING) {
            // A tap during a download pauses it; paused, unknown or missing records all go to
            // start.
            FileDownloadManager.getInstance().pause(mFilePath);
        } else {
            FileDownloadManager.getInstance().start(mFilePath);
        }
        // The label is refreshed at once; progress after this comes through updateDownloadInfo.
        updateButton();
    }

    private void applySkin() {
        // Mode 0 with a null path selects the default skin; mode 1 uses the downloaded file.
        ThemeManager.getInstance().setThemeMode(mFilePath == null ? 0 : 1, mFilePath, new ThemeSkinCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                // Recording the name makes isInUse true, so the updateButton that follows shows
                // "使用中" and disables the button.
                ConfigMgr.getInstance().getGeneralConfig().changeReaderSkinTo(mTitle);
                updateButton();
                APP.showToast("已切换为 " + mTitle);
            }

            @Override
            public void onFail() {
                // On failure the config is unchanged, so the button keeps offering "使用".
                APP.showToast("切换失败");
            }
        });
    }
}
