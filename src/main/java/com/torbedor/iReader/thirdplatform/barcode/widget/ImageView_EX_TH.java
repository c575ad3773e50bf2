/*
 * An ImageView that keeps the image and background resource ids it was given and, when the reader
 * skin setting is not the default skin, shows a drawable from APP.mITheme.theme for each id
 * instead. Each constructor reads both ids from the styled attributes and passes them through the
 * overridden setters. setTheme replays the stored ids so a skin change can be applied later. An
 * exception or a null themed drawable falls back to the plain resource.
 */
package com.torbedor.iReader.thirdplatform.barcode.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;

public class ImageView_EX_TH extends ImageView
{

	public int backgroundResId;
	public int imageResId;
	public ImageView_EX_TH(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	public ImageView_EX_TH(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttributes(context, attrs);
	}
	
	public ImageView_EX_TH(Context context)
	{
		super(context);
		initAttributes(context, null);
	}
	

	private void initAttributes(Context context, AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.v2);

		// index 3: background resource, index 2: image resource
		if (a.hasValue(3)) {
			backgroundResId = a.getResourceId(3, 0);
		}
		if (a.hasValue(2)) {
			imageResId = a.getResourceId(2, 0);
		}
		// The image is applied before the background; a zero id leaves that part untouched because
		// both setters return early on zero.
		setImageResource(imageResId);
		setBackgroundResource(backgroundResId);
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		if (resid == 0) {
			return;
		}
		
		// The id is stored before the themed lookup, so setTheme can reapply it even if the lookup
		// throws.
		backgroundResId = resid;
		
		try {
			if (!APP.mITheme.isCurrDefaultSkin(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin)) {
				Drawable drawableBgSelect = APP.mITheme.theme(resid);
				
				if (drawableBgSelect != null) {
					super.setBackgroundDrawable(drawableBgSelect);
					return;
				}
			}
		} catch (Exception e) {
		}
			
		// Reached on the default skin, on a null themed drawable, or after any exception above.
		super.setBackgroundResource(resid);
	}
	
	@Override
	public void setImageResource(int resId) {
		if (resId == 0) {
			return;
		}
		
		imageResId = resId;
		
		try {
			if (!APP.mITheme.isCurrDefaultSkin(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin)) {
				Drawable drawableBgSelect = APP.mITheme.theme(resId);
				
				if (drawableBgSelect != null) {
					super.setImageDrawable(drawableBgSelect);
					return;
				}
			}
		} catch (Exception e) {
		}
		
	    super.setImageResource(resId);
	}
	
	/**
	 * Call after the skin changes to redraw both parts from the remembered ids, background first,
	 * skipping any that are still zero.
	 */
	public void setTheme() {
		setBackgroundResource(backgroundResId);
		setImageResource(imageResId);
	}
}
