/*
 * Presents subscription reminders as two tabbed pages, each a SubscribeListFragment whose type
 * equals its pager position. The views are looked up and wired in initViews, which runs from
 * onViewCreated, so pagerAdapter stays null until then and the lifecycle overrides check for that.
 * Every page gets this fragment as its type-change listener, and any report reloads all pages the
 * adapter holds. Pause, resume and stop are forwarded to the adapter's current page fragment, so
 * the shown page follows this fragment's state.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.batch.adapter.FragmentPagerAdapter;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

import pager.FragmentPagerItem;

public class SubscribeMgrFragment extends BaseFragment implements SubscribeListFragment.OnTypeChangedListener {
    public TitleBar titleBar;
    public TabStripView tabStrip;
    public ZYViewPager viewPager;
    public FragmentPagerAdapter pagerAdapter;

    public SubscribeMgrFragment() {
    }

    /**
     * Static accessor for the pager, used by the tab click handler to switch pages.
     */
    public static ZYViewPager getViewPager(SubscribeMgrFragment frameAllBooks) {
        return frameAllBooks.viewPager;
    }

    private void initViews() {
        // 10 dp converted to pixels by Util, used below as the tab indicator's bottom offset.
        final int dividerWidthPX = Util.dipToPixel2(10);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tabStrip = (TabStripView) findViewById(R.id.tab_strip_selections);
        viewPager = (ZYViewPager) findViewById(R.id.view_pager);
        titleBar.setImmersive(getIsImmersive());
        titleBar.setNavigationIconDefault();
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Clicks on the title bar only record an analytics event and have no other effect.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleBar.setTitle(getFragmentTitle());

        viewPager.setAdapter(pagerAdapter = new FragmentPagerAdapter() {
            @Override
            public BaseFragment getItem(int position) {
                // The position becomes the list type, so page 0 and page 1 show the two
                // subscription types. This fragment is registered to hear type changes from each
                // page.
                SubscribeListFragment subscribeListFragment = SubscribeListFragment.newInstance(position);
                subscribeListFragment.setListener(SubscribeMgrFragment.this);
                return subscribeListFragment;
            }

            @Override
            public int getCount() {
                // Must stay in step with the two titles from the tab provider and with the two
                // cases in SubscribeListFragment's title, type 0 and any other type.
                return 2;
            }
        });
        tabStrip.setIndicatorInterpolatorLinear();
        tabStrip.setIndicatorBottomOffset(dividerWidthPX);

        tabStrip.setTabProvider(new TabStripView.TabProvider() {
            @Override
            public String getTitle(int index) {
                // Index 0 gets the same title that SubscribeListFragment uses for type 0, and
                // every other index gets the second title.
                if (index == 0) {
                    return "已开启提醒";
                }
                return "未开启提醒";
            }
        });

        tabStrip.setOnTabClickListener(new TabStripView.OnTabClickListener() {
            @Override
            public void onTabClick(TabStripView strip, int index) {
                getViewPager(SubscribeMgrFragment.this).setCurrentItem(index);
            }
        });

        tabStrip.setViewPager(viewPager);
    }

    public static SubscribeMgrFragment newInstance() {
        return new SubscribeMgrFragment();
    }

    @Override
    public void onTypeChanged(int type) {
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            FragmentPagerItem item = pagerAdapter.getPagerItem(i);
            if (item != null) {
                BaseFragment fragment = item.getFragment();
                if (fragment instanceof SubscribeListFragment) {
                    ((SubscribeListFragment) fragment).refreshData();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_tab_viewpager, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pagerAdapter is only assigned in initViews, so it is null if this runs before the view
        // exists. A null current page is skipped as well.
        if (pagerAdapter != null) {
            if (pagerAdapter.getCurrentFragment() != null) {
                pagerAdapter.getCurrentFragment().onPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pagerAdapter != null) {
            if (pagerAdapter.getCurrentFragment() != null) {
                pagerAdapter.getCurrentFragment().onResume();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pagerAdapter != null) {
            if (pagerAdapter.getCurrentFragment() != null) {
                pagerAdapter.getCurrentFragment().onStop();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public String getFragmentScreenName() {
        return getFragmentTitle();
    }

    @Override
    public String getFragmentTitle() {
        return "追更提醒管理";
    }
}
