/*
 * A RelativeLayout whose background follows the reader skin. It keeps one background resource id,
 * read from styled attributes or set later through setBackgroundResourceId. setTheme then shows
 * the themed drawable from APP.mITheme when the skin is not the default, and the plain resource
 * otherwise.
 */
package com.torbedor.iReader.thirdplatform.barcode.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;

public class ThemeRelativeLayout extends RelativeLayout
{

	public int backgroundResId;
	
	public ThemeRelativeLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initAttributes(context, attrs, defStyle);
	}

	public ThemeRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttributes(context, attrs, 0);
	}

	public ThemeRelativeLayout(Context context)
	{
		this(context, null);
	}

	private void initAttributes(Context context, AttributeSet attrs, int defStyle)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.v2,
				defStyle, 0);

		// index 3: background resource
		backgroundResId = a.getResourceId(3, 0);
		
		setTheme();
		a.recycle();
	}
	
	/**
	 * Stores the new id and applies it at once.
	 */
	public void setBackgroundResourceId(int bgId) {
		backgroundResId = bgId;
		setTheme();
	}
	
	public void setTheme() {
		try {
			if (!APP.mITheme.isCurrDefaultSkin(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin) && backgroundResId != 0) {
				Drawable drawableBgSelect = APP.mITheme.theme(backgroundResId);
				
				// A null themed drawable falls back to the plain resource.
				if (drawableBgSelect == null) {
					setBackgroundResource(backgroundResId);
				} else {
					setBackgroundDrawable(drawableBgSelect);
				}
			} else {
				// On the default skin, or when the id is zero, the current background is cleared
				// before the resource is applied, so a themed drawable from an earlier skin does
				// not remain.
				setBackgroundDrawable(null);
				setBackgroundResource(backgroundResId);
			}
		} catch (Exception e) {
			LOG.E("LOG", "theme RelativeLayout error:" + backgroundResId);
		}
	}
}
