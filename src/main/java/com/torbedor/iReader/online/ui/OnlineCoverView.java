/*
 * Builds a full-screen web page container that shows either a plain layout, with an optional
 * toolbar above a web view, or a two-page swipeable mall with a web page and an ad page under a
 * tab strip. The mall is used when the mall option is on and an ad slot is allowed. Every
 * constructor ends in initContent, which creates a background and a foreground web view and then
 * uses shouldShowMallAd to pick a branch. In the mall branch the web view's scroll offset fades a
 * white cover and recolors the tab text, sharing defaultTabColor with the page-change listener.
 * Toolbar clicks are passed on through OnCoverEventListener, web title events update the toolbar
 * title, and the toolbar shadow is placed in onLayout and painted in dispatchDraw.
 */
package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.ReadDurationTimer;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.view.NestedScrollWebView;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.titlebar.ImageMenu;

import java.util.ArrayList;
import java.util.List;

public class OnlineCoverView extends FrameLayout implements OnWebViewEventListener {

	/**
	 * Distinct single-bit values from 1 to 32, so several can be OR-combined into one int and
	 * tested with AND.
	 */
	public static final int FLAG_1 = 1;
	public static final int FLAG_2 = 2;
	public static final int FLAG_3 = 4;
	public static final int FLAG_4 = 8;
	public static final int FLAG_5 = 16;
	public static final int FLAG_6 = 32;

	private ZYToolbar toolbar;
	private PlayTrendsView playTrendsView;
	private ProgressWebView webView;
	private NestedScrollWebView backgroundWebView;
	private LinearLayout contentLayout;

	/**
	 * Receives type 1 for a navigation click and type 2 for a menu item click, both with null
	 * data.
	 */
	private OnCoverEventListener eventListener;
	/**
	 * Zero shows the home menu item; any other value hides it.
	 */
	private int menuState = 0;
	private MenuItem homeMenuItem;

	private Drawable shadowDrawable;
	private int shadowHeight;
	private boolean shadowVisible = false;

	private Context context;

	public interface OnCoverEventListener {

		void onCoverEvent(OnlineCoverView coverView, int type, Object data);
	}

	/**
	 * Ends in initContent(showToolbar, false, true, false), so the back arrow icon is used and
	 * both web views get white backgrounds.
	 */
	public OnlineCoverView(Context context, boolean showToolbar) {
		super(context);
		this.context = context;
		initView(showToolbar, true);
	}

	/**
	 * Here the second argument reaches initToolbar and chooses the off icon, and the third is
	 * handed to both NestedScrollWebView constructors.
	 */
	public OnlineCoverView(Context context, boolean showToolbar, boolean showOffIcon, boolean showZoomButton) {
		super(context);
		this.context = context;
		initViewWithFlags(showToolbar, showOffIcon, showZoomButton);
	}

	public OnlineCoverView(Context context, boolean showToolbar, boolean showOffIcon, boolean showZoomButton, boolean showCloseAll) {
		super(context);
		this.context = context;
		initContent(showToolbar, showOffIcon, showZoomButton, showCloseAll);
	}

	/**
	 * mallEnabled must be set before initContent, because shouldShowMallAd reads it; the other
	 * constructors leave it false and so always build the plain layout.
	 */
	public OnlineCoverView(Context context, boolean showToolbar, boolean showOffIcon, boolean showZoomButton, boolean showCloseAll, boolean enableMall) {
		super(context);
		this.context = context;
		this.mallEnabled = enableMall;
		initContent(showToolbar, showOffIcon, showZoomButton, showCloseAll);
	}

	public OnlineCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(true, true);
	}

	public OnlineCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(true, true);
	}

	public void setEventListener(OnCoverEventListener listener) {
		eventListener = listener;
	}

	/**
	 * Until updateHomeMenu has looked up the item, homeMenuItem is null and only the stored state
	 * changes, to be applied later.
	 */
	public void setMenuState(int state) {
		menuState = state;
		if (homeMenuItem != null) {
			homeMenuItem.setVisible(state == 0);
		}
	}

	public void setScrollListener(ProgressWebView.ScrollListener listener) {
		webView.setScrollListener(listener);
	}

	public void setWebFlag(boolean flag) {
		webView.setWebFlag(flag);
	}

	/**
	 * invalidate leads to dispatchDraw, which paints the shadow only while this flag is set and
	 * the toolbar is visible.
	 */
	public void setShadowVisible(boolean visible) {
		shadowVisible = visible;
		invalidate();
	}

	public void setWebTheme(int theme) {
		webView.setWebTheme(theme);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after the children puts the shadow over the top edge of the web view.
		super.dispatchDraw(canvas);
		if (toolbar == null || toolbar.getVisibility() != VISIBLE) {
			return;
		}

		if (shadowVisible && shadowDrawable != null) {
			shadowDrawable.draw(canvas);
		}
	}

	public PlayTrendsView getPlayTrendsView() {
		return playTrendsView;
	}

	public ProgressWebView getWebView() {
		return webView;
	}

	public NestedScrollWebView getBackgroundWebView() {
		return backgroundWebView;
	}

	public ZYToolbar getToolbar() {
		return toolbar;
	}

	public void initView(boolean showToolbar, boolean showOffIcon) {
		initViewWithFlags(showToolbar, false, showOffIcon);
	}

	public void initViewWithFlags(boolean showToolbar, boolean disableZoomControl, boolean showOffIcon) {
		initContent(showToolbar, disableZoomControl, showOffIcon, false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Example: a 144 px toolbar and a 12 px shadowHeight give bounds from 144 to 156, a
		// full-width strip directly under the toolbar. Both toolbar and shadowDrawable are set in
		// initToolbar, so they are null in the mall layout or without a toolbar.
		super.onLayout(changed, left, top, right, bottom);
		if (toolbar != null && shadowDrawable != null) {
			shadowDrawable.setBounds(0, toolbar.getMeasuredHeight(), getMeasuredWidth(), toolbar.getMeasuredHeight() + shadowHeight);
		}
	}

	@Override
	public void onWebViewEvent(CustomWebView webView, int type, Object data) {
		// Type 4 carries the page title, and data is cast straight to String, so any other object
		// throws ClassCastException. Empty titles, and titles containing the site's own host
		// string, leave the previous title in place.
		if (type == 4 && toolbar != null) {
			String title = (String) data;
			if (!TextUtils.isEmpty(title) && !title.contains("torbedor.com")) {
				toolbar.setTitle(title);
			}
		}
	}

	private boolean mallTabEnabled = false;

	public void initContent(boolean showToolbar, boolean disableZoomControl, boolean showOffIcon, boolean showCloseAll) {
		// Added first, the background web view lies under every view added later.
		backgroundWebView = new NestedScrollWebView(context, showOffIcon);
		setWebBackground(backgroundWebView, showCloseAll);
		LayoutParams bgParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		backgroundWebView.setLayoutParams(bgParams);
		addView(backgroundWebView);

		webView = new NestedScrollWebView(context, showOffIcon);
		setWebBackground(webView, showCloseAll);
		webView.setOnWebViewEventListener(this);
		LayoutParams webParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(webParams);

		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		// shouldShowMallAd also stores adView, which initMallTab relies on.
		if (shouldShowMallAd()) {
			webView.setH5NativeAdInterface(new CustomWebView.IH5NativeAdInterface() {
				@Override
				public void onScrollAfterFling(int scrollX, int scrollY, int oldX, int oldY) {
					// The work touches views, so it is posted to the UI thread. Example with a
					// scrollThreshold of 75 px: scrollY 30 gives 0.4, cover alpha 102 and white
					// tabs. scrollY 60 gives 0.8, cover alpha 204, black text and strip alpha 0.8.
					// Anything from 75 up clamps to 255.
					PluginRely.runOnUiThread(new Runnable() {
						// Fades the title cover in with the scroll offset and switches the tab colors
						@Override
						public void run() {
							float alpha = scrollY * 1.0f / scrollThreshold;
							if (alpha > 1) {
								alpha = 1f;
							}

							int coverAlpha = (int) (alpha * 255);

							if (coverView.getBackground() != null) {
								coverView.getBackground().setAlpha(coverAlpha);
							}

							// The comparison uses the unscaled fraction, so resetTabs runs while
							// scrollY is below 55% of the threshold.
							if (alpha < 0.55f) {
								resetTabs();
							} else {
								tabStrip.setAlpha(alpha);
								tabStrip.setTextTabSelectedColor(0xFF000000);
								tabStrip.setTextTabColor(0xD9000000);
								// Remembering the scroll-chosen color lets onPageSelected restore
								// it when page 0 is reselected.
								defaultTabColor = 0xFF000000;
							}
						}

						private void resetTabs() {
							tabStrip.setAlpha(1f);
							defaultTabColor = 0xFFFFFFFF;
							tabStrip.setTextTabSelectedColor(0xFFFFFFFF);
							tabStrip.setTextTabColor(0xD9FFFFFF);
						}
					});
				}
			});

			// The cover is stacked on top of the web view inside this container, so it tints the
			// area behind the tab strip.
			webContainer = new FrameLayout(context);
			webContainer.addView(webView);

			mallTabEnabled = true;
			setWebBackground(webView, true);
			setWebBackground(backgroundWebView, false);

			coverView = new View(getContext());
			// The cover gets titleBarHeight, the same height as the tab strip, and starts fully
			// transparent.
			LayoutParams coverParams = new LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
			coverView.setLayoutParams(coverParams);
			coverView.setBackgroundColor(0xFFFFFFFF);
			if (coverView.getBackground() != null) {
				coverView.getBackground().setAlpha(0);
			}
			webContainer.addView(coverView);
			initMallTab();
		} else {
			// contentLayout is only added in this branch, and initToolbar may insert the toolbar
			// above the web view.
			contentLayout.addView(webView);
			initToolbar(showToolbar, disableZoomControl);
			addView(contentLayout);
		}
	}

	/**
	 * Needs a toolbar: in the mall layout, or with showToolbar false, toolbar is null and this
	 * throws NullPointerException.
	 */
	public void updateHomeMenu() {
		if (toolbar.getNavigationIcon() != null) {
			toolbar.getNavigationIcon().setVisible(true, true);
		}

		homeMenuItem = toolbar.getMenu().findItem(R.id.menu_online_coverview_home_id);
		homeMenuItem.setVisible(menuState == 0);
	}

	public boolean isMallTabEnabled() {
		return mallTabEnabled;
	}

	public void loadUrl(String url) {
		webView.loadPage(url);
	}

	/**
	 * Only calls that build content after this one read the cleared field.
	 */
	public void releaseContext() {
		context = null;
	}

	public void refreshAd() {
		loadAdIfNeeded();
	}

	/**
	 * playTrendsView is only created inside initToolbar, so the toolbar exists whenever this
	 * branch runs. Nulling the field makes repeated calls do nothing.
	 */
	public void removePlayTrends() {
		if (playTrendsView != null) {
			playTrendsView.endAnim();
			playTrendsView.setVisibility(View.GONE);
			playtrends.PlayTrendsRegistry.unregister(playTrendsView);
			toolbar.removeView(playTrendsView);
			playTrendsView = null;
		}
	}

	/**
	 * Like updateHomeMenu, this requires a toolbar.
	 */
	public void setNavigationIconVisible(int visibility) {
		if (toolbar.getNavigationIcon() != null) {
			toolbar.getNavigationIcon().setVisible(visibility == VISIBLE, true);
		}
	}

	/**
	 * true makes both the view and its content view transparent; false paints only the outer view
	 * white and leaves the content view untouched.
	 */
	private void setWebBackground(ProgressWebView view, boolean showCloseAll) {
		int color = showCloseAll ? 0x00000000 : 0xffffffff;
		view.setBackgroundColor(color);
		if (showCloseAll) {
			if (view.getContentView() != null) {
				view.getContentView().setBackgroundColor(color);
			}
		}
	}

	private TabStripView tabStrip;
	private View coverView;
	private ZYViewPager viewPager;
	private FrameLayout pagerContainer;
	private IAdView adView;
	private boolean adLoaded;
	/**
	 * Field initializers run before any constructor body, so these sizes are ready when
	 * initContent uses them. The cover reaches full opacity after 25 dp of scroll.
	 */
	private int titleBarHeight = Util.dipToPixel2(50) + Util.getStatusBarHeight();
	private int defaultTabColor;
	private int scrollThreshold = Util.dipToPixel2(25);

	/**
	 * adLoaded is set only in initMallTab, after shouldShowMallAd has confirmed that adView is
	 * non-null; refreshAd does nothing before then.
	 */
	private void loadAdIfNeeded() {
		if (adLoaded) {
			adView.loadAd();
		}
	}

	private void initMallTab() {
		APP.webviewStytle = "mall";
		adLoaded = true;

		tabStrip = new TabStripView(context);
		tabStrip.setTabPaddingLR(Util.dipToPixel2(0));
		tabStrip.setPadding(Util.dipToPixel2(12), 0, 0, 0);
		tabStrip.setTabPaddingBottom(Util.getStatusBarHeight());
		int height = titleBarHeight;

		// The ad is requested once as the mall opens, and onPageSelected requests it again on
		// every switch to page 1.
		loadAdIfNeeded();

		pagerContainer = new FrameLayout(context);
		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pagerContainer.setLayoutParams(params2);

		viewPager = new ZYViewPager(context);
		View adViewContent = adView.getAdView(null);
		FrameLayout adContainer = new FrameLayout(context);
		adContainer.setBackgroundColor(0xFFFFFFFF);
		adContainer.addView(adViewContent);

		// Page 0 is the web container with its cover, and page 1 is the white ad container; the
		// titles follow the same order and reach the tab strip through the adapter.
		List<String> titles = new ArrayList<String>();
		titles.add("福利中心");
		titles.add("福利商城");
		List<View> views = new ArrayList<View>();
		views.add(webContainer);
		views.add(adContainer);

		final MallPagerAdapter adapter = new MallPagerAdapter(views, titles);
		viewPager.setAdapter(adapter);
		// A limit of 2 keeps both pages created while the other one is shown.
		viewPager.setOffscreenPageLimit(2);

		tabStrip.setIndicatorHeight(0);
		// White text matches the transparent cover at scroll offset 0.
		defaultTabColor = 0xFFFFFFFF;
		tabStrip.setTextTabSelectedColor(0xFFFFFFFF);
		tabStrip.setTextTabColor(0xD9FFFFFF);
		tabStrip.setTabPaddingLR(Util.dipToPixel2(10));
		tabStrip.setTextTabStyle(Typeface.NORMAL);
		tabStrip.setTextTabSize(Util.sp2px(getContext(), 16));
		tabStrip.setTextTabSelectedSize(Util.sp2px(getContext(), 20));
		tabStrip.setTabProvider(new TabStripView.TabProvider() {
			@Override
			public String getTitle(int index) {
				return adapter.getPageTitle(index).toString();
			}
		});
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnTabClickListener(new TabStripView.OnTabClickListener() {
			@Override
			public void onTabClick(TabStripView strip, int position) {
				viewPager.setCurrentItem(position, true);
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int index) {
				// The ad page is white, so its tab text turns black. Returning to page 0 uses
				// defaultTabColor for both selected and unselected text and resets any
				// scroll-driven fade of the strip.
				if (index == 1) {
					loadAdIfNeeded();
					tabStrip.setTextTabSelectedColor(0xFF000000);
					tabStrip.setTextTabColor(0xD9000000);
				} else {
					tabStrip.setTextTabSelectedColor(defaultTabColor);
					tabStrip.setTextTabColor(defaultTabColor);
					tabStrip.setAlpha(1);
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		// The tab strip is added last, so it draws over the pager across titleBarHeight.
		pagerContainer.addView(viewPager);
		addView(pagerContainer);
		addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, height));
	}

	private ImageMenu imageMenu;
	private boolean mallEnabled;
	private FrameLayout webContainer;
	private AdProxy adProxy;

	/**
	 * Falls back to a plain AdProxy when the factory returns null, so adProxy is non-null after
	 * this call.
	 */
	private void ensureAdProxy() {
		if (adProxy == null) {
			adProxy = ProxyFactory.createProxy(AdProxy.class);
			if (adProxy == null) {
				adProxy = new AdProxy();
			}
		}
	}

	private void initToolbar(boolean showToolbar, boolean showOffIcon) {
		// Returning here leaves toolbar, playTrendsView and shadowDrawable null, which
		// dispatchDraw and onLayout check for.
		if (!showToolbar) {
			return;
		}

		toolbar = new ZYToolbar(getContext());
		toolbar.setNavigationIcon(showOffIcon ? R.drawable.off : R.drawable.titlebar_navi_back_icon);
		toolbar.setBackgroundColor(getResources().getColor(R.color.theme_bottom_bar_light));
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.general_titlebar_height));
		toolbar.setLayoutParams(params);

		toolbar.inflateMenu(R.menu.menu_online_coverview);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			@SensorsDataInstrumented
			public boolean onMenuItemClick(MenuItem item) {
				if (eventListener != null) {
					eventListener.onCoverEvent(OnlineCoverView.this, 2, null);
				}
				SensorsDataAutoTrackHelper.trackMenuItem(item);
				return false;
			}
		});

		// A Toolbar holds one menu-item listener, so this registration replaces the one above. Any
		// item click reports type 2, and returning false leaves the click unconsumed.
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			@SensorsDataInstrumented
			public boolean onMenuItemClick(MenuItem item) {
				if (eventListener != null) {
					eventListener.onCoverEvent(OnlineCoverView.this, 2, null);
				}
				SensorsDataAutoTrackHelper.trackMenuItem(item);
				return false;
			}
		});

		playTrendsView = new PlayTrendsView(getContext());
		playTrendsView.setDefaultPadding();
		toolbar.addPlayTrendsView(playTrendsView);

		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				if (eventListener != null) {
					eventListener.onCoverEvent(OnlineCoverView.this, 1, null);
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});

		// Index 0 places the toolbar above the web view in the vertical layout.
		contentLayout.addView(toolbar, 0);
		shadowDrawable = ThemeManager.getInstance().getDrawable(R.drawable.cloud_slid_bar_layer);
		shadowHeight = ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shadow_up_height);

	}

	private boolean shouldShowMallAd() {
		if (!mallEnabled) {
			return false;
		}

		ensureAdProxy();
		// A null ad view for this slot key means no mall.
		adView = adProxy.getAdView(getContext(), getHandler(), "WELFARE_MALL_TAB");
		if (adView == null) {
			return false;
		}

		ReadDurationTimer detector = ReadDurationTimer.getInstance();
		Bundle bundle = new Bundle();
		// The current reading time goes to AdUtil under read_time, and its answer decides whether
		// the mall branch is built.
		bundle.putLong("read_time", detector.getReadTime());
		boolean isOK = AdUtil.isShowAd(adView, bundle);

		return isOK;
	}
}
