/*
 * Shows a retention page for a user about to uninstall. Three cards offer alternatives (withdraw
 * cash, set content preferences, clear the cache), and two buttons let the user stay or go on to
 * uninstall. onCreateView inflates the layout once and keeps its views in fields. onViewCreated
 * sets the page type and name and logs the page entry, then initView styles the header, builds and
 * binds the cards and wires the listeners. Every click records an analytics event through
 * trackContentClick or trackWindowClick before acting. The cache card opens a bottom-sheet dialog
 * whose confirm button asks the presenter to clear the cache.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.jy.ad.sdk.R;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.adThird.EventTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.utils.BottomSheetDialogUtils;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.OnNoFastClickListener;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.drawable.MainTabDrawable;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.UnInstallPresenter;
import com.torbedor.iReader.ui.view.widget.RoundImageView;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnInstallFragment extends BaseFragment<UnInstallPresenter> {

    /**
     * Compared in ensurePageInfo and assigned to mPageType in onViewCreated.
     */
    private static final String PAGE_TYPE = "unloadfeedback";

    private static final String PAGE_NAME = "卸载挽留页";

    /**
     * Kept across onCreateView calls so the layout is inflated only once per fragment instance;
     * later calls return the same view.
     */
    private View rootView;

    private FrameLayout headerLayout;

    protected TitleBar titleBar;

    private TextView titleText;
    private View cashItem;
    private View preferItem;
    private View cacheItem;
    private TextView cancelView;
    private TextView continueView;
    /**
     * Built in initClearCacheDialog and shown by the cache card's button. initView builds it
     * before binding the cards, so it exists by the time any card is clicked.
     */
    private View clearCacheDialogView;

    /**
     * Fills one card view from a CardItem; a null item hides the card with GONE and skips the
     * rest. Icon corners use 21dp converted to pixels.
     */
    private void bindItem(CardItem item, View itemView) {
        if (item == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        RoundImageView iconView = itemView.findViewById(R.id.iv_icon);
        TextView titleView = itemView.findViewById(com.vellelor.iReaderFree.R.id.item_title);
        TextView descView = itemView.findViewById(com.vellelor.iReaderFree.R.id.item_desc);
        TextView buttonView = itemView.findViewById(com.vellelor.iReaderFree.R.id.item_btn);

        iconView.setCornerRadius(Util.dipToPixel2(21));
        iconView.setImageResource(item.iconRes);

        titleView.getPaint().setFakeBoldText(true);
        titleView.setText(item.title);
        descView.setText(item.desc);

        buttonView.setText(item.buttonText);
        buttonView.setOnClickListener(item.clickListener);
    }

    /**
     * Calls setPageInfo only when the tracker's page type differs from PAGE_TYPE, so clicks while
     * this page stays current do not call it again.
     */
    private void ensurePageInfo() {
        if (!TextUtils.equals(EventTracker.getPageType(), PAGE_TYPE)) {
            setPageInfo();
        }
    }

    /**
     * Builds exactly three cards in fixed order: cash, preferences, cache. initView binds them by
     * index 0, 1 and 2, so reordering here changes which view shows which card.
     */
    private List<CardItem> createItems() {
        List<CardItem> items = new ArrayList<>();
        items.add(new CardItem(
                com.vellelor.iReaderFree.R.drawable.ic_money,
                "你还有大额现金可提现",
                "卸载App，将无法到账",
                "去提现",
                new OnNoFastClickListener() {
                    @Override
                    public void onNoFastClick(View view) {
                        trackContentClick("click_unloadfeedback_content", "问题处理", "去提现");
                        // Clears the cover fragment stack and closes this page before opening the
                        // main page with 2.
                        getCoverFragmentManager().clearTop();
                        finish();
                        PluginRely.jumpToMainPage(getActivity(), 2);
                    }
                }
        ));
        items.add(new CardItem(
                com.vellelor.iReaderFree.R.drawable.ic_prefer,
                "没有我感兴趣的内容",
                "设置偏好频道，让阅趣更懂你",
                "去设置",
                new OnNoFastClickListener() {
                    @Override
                    public void onNoFastClick(View view) {
                        trackContentClick("click_unloadfeedback_content", "问题处理", "去设置");
                        getCoverFragmentManager().clearTop();
                        finish();
                        // The flag param_need_show_prefer is set to true in a bundle passed with 4
                        // to the main page.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("param_need_show_prefer", true);
                        PluginRely.jumpToMainPage(getActivity(), bundle, 4);
                    }
                }
        ));
        items.add(new CardItem(
                com.vellelor.iReaderFree.R.drawable.ic_clear_cache,
                "手机内存不足，运行慢",
                "清理手机内存，运行更快",
                "去清理",
                new OnNoFastClickListener() {
                    @Override
                    public void onNoFastClick(View view) {
                        trackContentClick("click_unloadfeedback_content", "问题处理", "去清理");
                        // This card does not close the page. It shows the prebuilt
                        // clearCacheDialogView in a bottom sheet and logs pop_window with an empty
                        // content from the show listener.
                        BottomSheetDialogUtils
                                .instance()
                                .buildOnShowListener(() -> {
                                    trackWindowClick("pop_window", "清理缓存", "");
                                })
                                .showBottomDialog(clearCacheDialogView, getContext(), null);
                    }
                }
        ));
        return items;
    }

    /**
     * Immutable data for one card; clickListener becomes the card button's click handler.
     */
    private static class CardItem {
        private final int iconRes;
        private final String title;
        private final String desc;
        private final String buttonText;
        private final OnNoFastClickListener clickListener;

        private CardItem(int iconRes, String title, String desc, String buttonText, OnNoFastClickListener clickListener) {
            this.iconRes = iconRes;
            this.title = title;
            this.desc = desc;
            this.buttonText = buttonText;
            this.clickListener = clickListener;
        }
    }

    /**
     * Confirm logs its click, dismisses the sheet if it is showing, then calls clearCache on the
     * presenter; cancel only logs and dismisses.
     */
    private void initClearCacheDialog() {
        clearCacheDialogView = View.inflate(getContext(), com.vellelor.iReaderFree.R.layout.dialog_clear_cache, null);
        TextView titleView = clearCacheDialogView.findViewById(R.id.tv_title);
        TextView submitView = clearCacheDialogView.findViewById(com.vellelor.iReaderFree.R.id.tv_submit);
        TextView cancelButtonView = clearCacheDialogView.findViewById(com.vellelor.iReaderFree.R.id.tv_cancel);
        titleView.getPaint().setFakeBoldText(true);
        submitView.getPaint().setFakeBoldText(true);
        cancelButtonView.getPaint().setFakeBoldText(true);
        submitView.setOnClickListener(new OnNoFastClickListener() {
            @Override
            public void onNoFastClick(View view) {
                trackWindowClick("click_window", "清理缓存", "确定");
                // Checking the showing state first means dismissDialog runs only for an open
                // sheet.
                if (BottomSheetDialogUtils.instance().isBottomDialogShowing()) {
                    BottomSheetDialogUtils.instance().dismissDialog();
                }
                ((UnInstallPresenter) mPresenter).clearCache();
            }
        });

        cancelButtonView.setOnClickListener(new OnNoFastClickListener() {
            @Override
            public void onNoFastClick(View view) {
                trackWindowClick("click_window", "清理缓存", "取消");
                if (BottomSheetDialogUtils.instance().isBottomDialogShowing()) {
                    BottomSheetDialogUtils.instance().dismissDialog();
                }
            }
        });
    }

    /**
     * The back arrow closes the page and opens the main page with 1 instead of just returning. The
     * title is empty and the bar background is transparent.
     */
    private void initTitleBar() {
        titleBar.setImmersive(getIsImmersive());
        titleBar.setNavigationIconDefault();

        titleBar.setNavigationOnClickListener(view -> {
            finish();
            PluginRely.jumpToMainPage(getActivity(), 1);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        titleBar.setTitle("");

        // getContext returns null while the fragment is detached, and then the color step is
        // skipped.
        if (getContext() != null) {
            titleBar.setBackgroundColor(ContextCompat.getColor(getContext(), com.alimm.tanx.ui.R.color.transparent));
        }
    }

    private void initView() {
        // The header background is a MainTabDrawable built from what VolleyLoader returns for the
        // bg_book_library_tool_bar_527 drawable, and it follows the immersive setting.
        MainTabDrawable mainTabDrawable = new MainTabDrawable(0, VolleyLoader.getInstance().get(getContext(), com.vellelor.iReaderFree.R.drawable.bg_book_library_tool_bar_527));
        mainTabDrawable.setImmersive(getIsImmersive());
        headerLayout.setBackgroundDrawable(mainTabDrawable);

        initTitleBar();

        titleText.getPaint().setFakeBoldText(true);
        initClearCacheDialog();
        List<CardItem> items = createItems();
        // The indexes match createItems order. That list always has three items, so get cannot
        // fail and bindItem's null branch is not reached from here.
        bindItem(items.get(0), cashItem);
        bindItem(items.get(1), preferItem);
        bindItem(items.get(2), cacheItem);
        cancelView.getPaint().setFakeBoldText(true);
        continueView.getPaint().setFakeBoldText(true);

        // Stay: logs the click, closes the page and opens the main page at
        // MainTabConfig.defaultTab.
        cancelView.setOnClickListener(new OnNoFastClickListener() {
            @Override
            public void onNoFastClick(View view) {
                trackContentClick("click_unloadfeedback_content", "暂不卸载", "暂不卸载");
                finish();
                PluginRely.jumpToMainPage(getActivity(), MainTabConfig.defaultTab);
            }
        });
        // Continue: logs the click, closes the page, then calls APK.uninstallInSetting with this
        // app's own package name.
        continueView.setOnClickListener(new OnNoFastClickListener() {
            @Override
            public void onNoFastClick(View view) {
                trackContentClick("click_unloadfeedback_content", "继续卸载", "继续卸载");
                finish();
                APK.uninstallInSetting(APP.getAppContext(), APP.getAppContext().getPackageName());
            }
        });
    }

    /**
     * Sends eventId with position and content fields, after ensurePageInfo has run. A
     * JSONException is rethrown unchecked, but put with literal keys and string values does not
     * throw.
     */
    public void trackContentClick(String eventId, String positionName, String contentName) {
        ensurePageInfo();
        try {
            JSONObject eventParam = new JSONObject();
            eventParam.put("position", positionName);
            eventParam.put("content", contentName);
            EventTracker.trackEvent(eventId, eventParam);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Works like trackContentClick, but keys the name under window_name and adds content only when
     * it is non-empty. The pop_window call passes "", so it sends window_name alone.
     */
    public void trackWindowClick(String eventId, String windowName, String contentName) {
        ensurePageInfo();
        try {
            JSONObject eventParam = new JSONObject();
            eventParam.put("window_name", windowName);
            if (!TextUtils.isEmpty(contentName)) {
                eventParam.put("content", contentName);
            }
            EventTracker.trackEvent(eventId, eventParam);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists before any view is created and is reached later through the
        // dialog's confirm button.
        mPresenter = new UnInstallPresenter(this);
        setPresenter(mPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // When onCreateView runs again for this instance, the stored rootView and view fields are
        // reused without another inflate or lookup.
        if (rootView == null) {
            rootView = inflater.inflate(com.vellelor.iReaderFree.R.layout.fragment_uninstall, container, false);
            headerLayout = rootView.findViewById(com.vellelor.iReaderFree.R.id.bg_top);
            titleBar = rootView.findViewById(com.meishu.sdk.R.id.title_bar);
            titleText = rootView.findViewById(R.id.tv_title);
            cashItem = rootView.findViewById(com.vellelor.iReaderFree.R.id.item_cash);
            preferItem = rootView.findViewById(com.vellelor.iReaderFree.R.id.item_prefer);
            cacheItem = rootView.findViewById(com.vellelor.iReaderFree.R.id.item_cache);
            cancelView = rootView.findViewById(com.vellelor.iReaderFree.R.id.tv_cancel);
            continueView = rootView.findViewById(com.vellelor.iReaderFree.R.id.tv_continue);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Page fields are set before setPageInfo runs, and the entry event is logged before
        // initView wires any click handler.
        mPageType = PAGE_TYPE;
        mPage = PAGE_NAME;
        setPageInfo();

        // Page entry is logged with an empty parameter object.
        EventTracker.trackEvent("enter_unloadfeedback_page", new JSONObject());

        initView();
    }
}
