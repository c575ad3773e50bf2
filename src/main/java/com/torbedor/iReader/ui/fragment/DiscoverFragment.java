/*
 * Renders the discover tab: a themed header above a scroll view whose list is rebuilt from
 * DiscoverData, one clickable line per item, each followed by a divider. The root view is cached
 * across onCreateView calls, so view lookups, audio-entry registration and status-bar padding
 * happen once, while the theme is reapplied each time and on theme changes. Clicks on lines are
 * ignored unless the fragment is resumed; otherwise they clear the line's badge and hand its
 * LineItemData to the presenter. Each line's red point or right-hand text is decided by
 * bindFocusStyle using the presenter's hasNewFocus check.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.view.ViewCompat;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.discover.DiscoverData;
import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.DiscoverPresenter;
import com.torbedor.iReader.ui.view.WaveDrawable;
import com.torbedor.iReader.ui.view.discover.DiscoverItemLineView;
import com.torbedor.iReader.ui.view.widget.ItemLineView;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import audio.PlayTrendsHelper;

public class DiscoverFragment extends BaseFragment<DiscoverPresenter> implements ItemLineView.OnItemLineStateListener, OnThemeChangedListener {
    private ScrollView scrollView;
    private View headerView;
    private View rootView;
    private ViewGroup contentLayout;
    private PlayTrendsView playTrendsView;
    // 页面是否处于 resume 状态
    private boolean isResumed;

    /**
     * Set in onResume and cleared in onPause; onClick drops clicks while it is false.
     */
    private View scrollContentView;

    public DiscoverFragment() {
        this.setPresenter(new DiscoverPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept in a field, so later calls return the same tree instead of inflating
        // again.
        boolean isFirstCreate = rootView == null;
        if (isFirstCreate) {
            rootView = inflater.inflate(R.layout.fragment_discover, container, false);

            scrollView = (ScrollView) rootView.findViewById(cn.jy.ad.sdk.R.id.scrollView);
            headerView = rootView.findViewById(R.id.tv_discover);
            scrollContentView = rootView.findViewById(R.id.scroll_content);

            playTrendsView = (PlayTrendsView) rootView.findViewById(R.id.audio_playentry_discover);
            // Registered once per cached root and unregistered in onDestroy, so the pairing
            // follows the fragment's lifetime rather than each view creation.
            PlayTrendsHelper.register(playTrendsView);

            contentLayout = (ViewGroup) rootView.findViewById(cn.jy.ad.sdk.R.id.content);
        }

        // When the status bar is transparent, the scroll content is pushed down by the status bar
        // height, once, when the view is first created.
        if (isFirstCreate && ((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            // The status bar height is added to the current top padding, which is why this must
            // happen only on the first creation; repeating it would push the content down again.
            scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop() + Util.getStatusBarHeight(), scrollView.getPaddingRight(), scrollView.getPaddingBottom());
        }

        applyTheme();
        return rootView;
    }

    private void applyTheme() {
        scrollContentView.setBackgroundDrawable(ThemeUtil.getContentBackground());
        Drawable drawable = null;
        // The theme chooses between an animated wave in the theme wave colour and a static header
        // drawable. The wave is started in onResume, not here.
        if (ThemeManager.getInstance().getBoolean(R.bool.waveAnimate)) {
            drawable = new WaveDrawable(ThemeManager.getInstance().getColor(R.color.theme_wave_color));
        } else {
            drawable = ThemeManager.getInstance().getDrawable(R.drawable.scroll_header_background);
        }
        // On API 19 and below the header is switched to a software layer before its background is
        // set.
        if (Build.VERSION.SDK_INT <= 19) {
            ViewCompat.setLayerType(headerView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        }
        headerView.setBackgroundDrawable(drawable);
    }

    public void scrollToTop() {
        scrollView.scrollTo(0, 0);
    }

    public void renderData(DiscoverData data) {
        // The list is cleared first, so a repeated call replaces the lines rather than appending.
        // Every item, including the last, is followed by a divider.
        contentLayout.removeAllViews();
        for (LineItemData lineData : data.items) {
            addLineItem(lineData);
            addDivider();
        }
    }

    private void addLineItem(LineItemData lineData) {
        DiscoverItemLineView lineView = new DiscoverItemLineView(getActivity());
        lineView.setTitle(lineData.title);
        // An icon URL takes priority over a resource id. A transparent ColorDrawable is set before
        // the URL so the icon slot is filled, and it is also used when neither source is given.
        if (!TextUtils.isEmpty(lineData.icon)) {
            lineView.setLeftIcon(new ColorDrawable(0));
            lineView.setLeftIconUrl(lineData.icon);
        } else if (lineData.resId != 0) {
            lineView.setLeftIcon(getResources().getDrawable(lineData.resId));
        } else {
            lineView.setLeftIcon(new ColorDrawable(0));
        }
        lineView.setContentDescription("ceshiyixiaha");
        lineView.setRightIcon(getResources().getDrawable(R.drawable.arrow_next));
        // The tag carries the item data back to onClick.
        lineView.setTag(lineData);
        lineView.setItemLineListener(this);
        bindFocusStyle(lineView, lineData.focus, mPresenter.getFocusKey(lineData));

        // Each line is 60dp tall with 20dp horizontal padding, using dipToPixel2 for the
        // conversion.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(getActivity(), 60));
        lineView.setPadding(Util.dipToPixel2(getActivity(), 20), 0, Util.dipToPixel2(getActivity(), 20), 0);
        addThemeView(lineView, "background", R.drawable.theme_item_bg_selector);
        addThemeView(lineView);
        contentLayout.addView(lineView, lp);
    }

    //添加分割线
    private void addDivider() {
        View dividerView = new View(getActivity());
        dividerView.setBackgroundResource(R.drawable.drawable_common_divide_line);
        // The divider is 1px tall at any density and inset 15dp on each side.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lp.leftMargin = Util.dipToPixel2(getActivity(), 15);
        lp.rightMargin = Util.dipToPixel2(getActivity(), 15);
        contentLayout.addView(dividerView, lp);
    }


    private void resetItemView(ItemLineView itemLineView) {
        itemLineView.hideRedPoint();
        itemLineView.setRightText("");
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Clicks arriving while paused are still reported to analytics before being ignored.
        if (!isResumed) {
            // 不在 Resume 中不进行点击事件
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (v instanceof ItemLineView) {
            if (v.getTag() != null && v.getTag() instanceof LineItemData) {
                // The badge is cleared on the view immediately, before the presenter handles the
                // click.
                resetItemView((ItemLineView) v);
                mPresenter.onItemClick((LineItemData) v.getTag());
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onItemLineStateChanged(View children, boolean changed) {

    }

    /**
     * 设置提示样式
     */
    public void bindFocusStyle(DiscoverItemLineView lineView, LineItemData.FocusConfig focus, String name) {
        // An empty focus key leaves the line's badge state untouched.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        boolean isHasNew = mPresenter.hasNewFocus(name, focus);
        // The computed flag is written back onto the focus config, so later readers of the item
        // data see it.
        focus.hasNew = isHasNew;
        if (!isHasNew) {
            lineView.showRedPoint(false);
            lineView.setRightText("");
            return;
        }
        // Only focus_style_3 shows the red point and only focus_style_4 shows text. Any other
        // style shows neither, even when there is something new.
        if ("focus_style_3".equals(focus.style)) {
            // 有红点
            lineView.showRedPoint(true);
            lineView.setRightText("");
        } else if ("focus_style_4".equals(focus.style)) {
            // 有文案
            lineView.showRedPoint(false);
            lineView.setRightText(focus.text);
        } else {
            // 没有红点提示
            lineView.showRedPoint(false);
            lineView.setRightText("");
        }
    }

    @Override
    public void onDestroy() {
        PlayTrendsHelper.unregister(playTrendsView);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a wave background is animated; a static header drawable is left as it is.
        if (headerView.getBackground() != null &&
                headerView.getBackground() instanceof WaveDrawable) {
            ((WaveDrawable) headerView.getBackground()).startWave();
        }
        isResumed = true;
    }

    @Override
    public void onThemeChanged(boolean deepTheme) {
        super.onThemeChanged(deepTheme);
        // applyTheme builds a new WaveDrawable when waves are enabled, and that drawable is not
        // started until the next onResume.
        applyTheme();
    }
}
