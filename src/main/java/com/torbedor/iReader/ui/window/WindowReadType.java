/*
 * Shows the reader popup for page-turn effect and display options. It covers auto page turn,
 * screen orientation, full-screen flip, eye protection and more settings, plus four page-turn
 * effect choices. Callers set the click listeners and the book VIP flag before build, because
 * buildView attaches whatever listeners are stored at that moment. Option views carry string tags,
 * and the effect views carry Integer codes (1 real, 2 override, 3 slide, 0 none), so that the
 * shared listeners can tell them apart. setPageItemSelector(int) turns an effect code into a view,
 * overriding it when the code cannot apply. setPageItemSelector(View) then resets, dims and marks
 * the items.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.read.Book.BookModel;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import vip.PermissionManager;

public class WindowReadType extends WindowBase
{

	private View adjustScreenView;

	private ImageView adjustScreenIcon;

	private ImageView fullScreenFlipIcon;

	private ImageView autoTurnIcon;

	private ImageView eyeProtectIcon;

	private ConfigChanger configChanger;

	private View.OnClickListener clickListener;

	private TextView adjustScreenText;

	private boolean horizontalScreen = true;

	private View settingView;

	private TextView pageTurnPageText;
	private TextView pageTurnFullText;
	private TextView pageTurnScrollText;
	private ImageView pageTurnScrollVipIcon;
	private TextView pageTurnNullText;
	private View.OnClickListener readTypeClickListener;
	private View.OnLongClickListener longClickListener;
	private BookModel readBook;
	/**
	 * Together with the user VIP state, it decides whether VIP icons are used, and it is read only
	 * during buildView.
	 */
	private boolean bookVip;

	/**
	 * Only this constructor stores a book; the others leave readBook null, which turns off the
	 * fixed-layout and page-mode-only checks in setPageItemSelector.
	 */
	public WindowReadType(Context context, BookModel book)
	{
		super(context);
		readBook = book;
	}

	public WindowReadType(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public WindowReadType(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public void build(int orientation)
	{
		super.build(orientation);
		enableAnimation();
		ViewGroup mainLayout = (ViewGroup) mInflater.inflate(R.layout.pop_read_type, null);
		buildView(mainLayout);
		addButtom(mainLayout);
	}

	/**
	 * Wires an already inflated layout. clickListener and readTypeClickListener are read here, so
	 * a listener set afterwards is never attached to these views.
	 */
	public void buildView(ViewGroup mainLayout)
	{
		View autoTurnView = mainLayout.findViewById(R.id.auto_read_ll);
		autoTurnView.setTag("AUTO");
		adjustScreenView = mainLayout.findViewById(R.id.adjust_screen_ll);
		adjustScreenView.setTag("SCREEN");
		View fullScreenFlipView = mainLayout.findViewById(R.id.full_screen_flip_ll);
		fullScreenFlipView.setTag("FULL_SCREEN_FLIP");
		settingView = mainLayout.findViewById(R.id.menu_setting_tv);
		settingView.setTag("SETTING");

		adjustScreenIcon = (ImageView) mainLayout.findViewById(R.id.adjust_screen_iv);
		adjustScreenText = (TextView) mainLayout.findViewById(R.id.adjust_screen_tv);
		eyeProtectIcon = (ImageView) mainLayout.findViewById(R.id.eyes_protect_iv);
		fullScreenFlipIcon = (ImageView) mainLayout.findViewById(R.id.full_screen_flip_iv);
		autoTurnIcon = (ImageView) mainLayout.findViewById(R.id.Id_auto_turn_icon);
		// Icon and accessibility description reflect mEnableFullScreenNextPage at build time;
		// later updates come through setFullScreenNextPage.
		boolean isOpen = ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage;
		if (isOpen)
		{
			fullScreenFlipIcon.setImageResource(R.drawable.menu_fullscreen_flip_y);
			Util.setContentDesc(fullScreenFlipView, "full_screen_paging/on");
		} else
		{
			fullScreenFlipIcon.setImageResource(R.drawable.menu_fullscreen_flip);
			Util.setContentDesc(fullScreenFlipView, "full_screen_paging/off");
		}

		Util.setContentDesc(autoTurnView, "auto_paging");
		Util.setContentDesc(settingView, "more_settings_button");

		autoTurnView.setOnClickListener(clickListener);
		adjustScreenView.setOnClickListener(clickListener);
		fullScreenFlipView.setOnClickListener(clickListener);

		settingView.setOnClickListener(new OnClickListener()
		{
			@Override
			@SensorsDataInstrumented
			public void onClick(View v)
			{
				// The settings view is made unclickable for 300 ms, so repeated taps in that
				// window are not forwarded again.
				settingView.setClickable(false);
				postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						settingView.setClickable(true);
					}
				}, 300);
				clickListener.onClick(v);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		// 仿真翻页 覆盖 滑动翻页
		pageTurnPageText = (TextView) mainLayout.findViewById(R.id.pageturn_effect_page_id);
		pageTurnFullText = (TextView) mainLayout.findViewById(R.id.pageturn_effect_full_id);
		pageTurnScrollText = (TextView) mainLayout.findViewById(R.id.pageturn_effect_scroll_id);
		pageTurnScrollVipIcon = (ImageView) mainLayout.findViewById(R.id.pageturn_effect_scroll_vip_id);
		pageTurnNullText = (TextView) mainLayout.findViewById(R.id.pageturn_effect_null_id);

		// Effect codes matching the type values handled by setPageItemSelector(int).
		pageTurnPageText.setTag(Integer.valueOf(1));
		pageTurnFullText.setTag(Integer.valueOf(2));
		pageTurnScrollText.setTag(Integer.valueOf(3));
		pageTurnNullText.setTag(Integer.valueOf(0));

		pageTurnPageText.setOnClickListener(readTypeClickListener);
		pageTurnFullText.setOnClickListener(readTypeClickListener);
		pageTurnScrollText.setOnClickListener(readTypeClickListener);
		pageTurnNullText.setOnClickListener(readTypeClickListener);
		// The layout's default icons stay unless the book or the user is VIP.
		if (bookVip || PermissionManager.getInstance().isVip(false))
		{
			pageTurnScrollVipIcon.setImageResource(R.drawable.menu_icon_vip);
			autoTurnIcon.setImageResource(R.drawable.menu_aoto_read_icon_vip);
		}
		
	}

	/**
	 * The flag is always stored, but icon, text and description change only after build has
	 * created the views.
	 */
	public void setAdjustScreenStatus(boolean horizontalScreen, int iconResId, String text)
	{
		this.horizontalScreen = horizontalScreen;
		if (adjustScreenIcon != null && adjustScreenText != null)
		{
			adjustScreenIcon.setImageResource(iconResId);
			adjustScreenText.setText(text);
			Util.setContentDesc(adjustScreenView,
					horizontalScreen? "horizontal_screen_button" : "vertical_screen_button");
		}
	}

	public void setBookVip(boolean vip)
	{
		this.bookVip = vip;
	}

	/**
	 * Has no null check, so it assumes build has run.
	 */
	public void setEyeProctectBg(int res)
	{
		eyeProtectIcon.setImageResource(res);
	}

	public void setFullScreenNextPage(int res)
	{
		fullScreenFlipIcon.setImageResource(res);
	}

	public void setOnClickListener(View.OnClickListener l)
	{
		this.clickListener = l;
	}

	public void setOnReadTypeClickListener(OnClickListener readTypeClickListener)
	{
		this.readTypeClickListener = readTypeClickListener;
	}

	public void setOnViewLongClickListener(OnLongClickListener longClickListener)
	{
		this.longClickListener = longClickListener;
	}

	/**
	 * Landscape two-page mode always selects the real effect. Code 3 on a fixed-layout or
	 * page-mode-only book also falls back to real. Examples: landscape two-page with 3 selects
	 * real, and portrait with 2 selects override. An unknown code such as 5 selects nothing, and
	 * the previous selection stays.
	 */
	public void setPageItemSelector(int type)
	{
		boolean isTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
		Configuration cfg = getResources().getConfiguration();
		boolean isLan = (cfg != null && cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) ? true : false;
		if (isLan && isTwoPage)
		{ // 横屏&&双页 不能横向翻页模式
			setPageItemSelector(pageTurnPageText); // 设置仿真翻页选中
		} else
		{
			if (type == 1)
			{
				setPageItemSelector(pageTurnPageText);
			} else if (type == 2)
			{
				setPageItemSelector(pageTurnFullText);
			} else if (type == 3)
			{
				if (readBook != null && (readBook.isFixedLayout() || readBook.isPageModeOnly()))
				{ // 此类书籍不支持滚动翻页
					setPageItemSelector(pageTurnPageText); // 设置仿真翻页选中
				} else
				{
					setPageItemSelector(pageTurnScrollText);
				}
			} else if (type == 0)
			{
				setPageItemSelector(pageTurnNullText);
			}
		}
	}

	/**
	 * Clears selection and sets the "off" description on all four items, then sets alpha. In
	 * landscape two-page mode override, slide and none drop to 0.4; otherwise slide alone drops
	 * for restricted books. Dimming is only visual, and the click listeners stay attached. Text
	 * color stays gray for every item, including the chosen one.
	 */
	public void setPageItemSelector(View itemView)
	{
		pageTurnPageText.setSelected(false);
		pageTurnPageText.setTextColor(Color.parseColor("#999999"));
		Util.setContentDesc(pageTurnPageText, "paging_effect_real/off");
		pageTurnFullText.setSelected(false);
		pageTurnFullText.setTextColor(Color.parseColor("#999999"));
		Util.setContentDesc(pageTurnFullText, "paging_effect_override/off");
		pageTurnScrollText.setSelected(false);
		pageTurnScrollText.setTextColor(Color.parseColor("#999999"));
		Util.setContentDesc(pageTurnScrollText, "paging_effect_slide/off");
		boolean isTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
		Configuration cfg = getResources().getConfiguration();
		boolean isLan = (cfg != null && cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) ? true : false;
		if (isLan && isTwoPage)
		{ // 横屏&&双页
			pageTurnFullText.setAlpha(0.4F); // 覆盖图标不可用
			pageTurnScrollText.setAlpha(0.4F); // 滑动图标不可用
			pageTurnNullText.setAlpha(0.4F);
		} else
		{
			pageTurnFullText.setAlpha(1.0F);
			pageTurnScrollText.setAlpha(1.0F);
			pageTurnNullText.setAlpha(1.0F);
			if (readBook != null && (readBook.isFixedLayout() || readBook.isPageModeOnly()))
			{ // 此类书籍不支持滚动翻页
				pageTurnScrollText.setAlpha(0.4F); // 滑动图标不可用
			} else
			{
				pageTurnScrollText.setAlpha(1.0F);
			}
		}
		pageTurnNullText.setSelected(false);
		pageTurnNullText.setTextColor(Color.parseColor("#999999"));
		Util.setContentDesc(pageTurnNullText, "paging_effect_none/off");
		// A null or non-TextView argument leaves all four items unselected.
		if (itemView != null && itemView instanceof TextView)
		{
			((TextView) itemView).setSelected(true);
			setEffectContentDesc(itemView);
		}
	}

	/**
	 * Gives the chosen item its "on" description, replacing the "off" one set by
	 * setPageItemSelector(View).
	 */
	private void setEffectContentDesc(View itemView)
	{
		if (itemView == pageTurnPageText)
		{
			Util.setContentDesc(itemView, "paging_effect_real/on");
		} else if (itemView == pageTurnFullText)
		{
			Util.setContentDesc(itemView, "paging_effect_override/on");
		} else if (itemView == pageTurnScrollText)
		{
			Util.setContentDesc(itemView, "paging_effect_slide/on");
		} else if (itemView == pageTurnNullText)
		{
			Util.setContentDesc(itemView, "paging_effect_none/on");
		}
	}
}
