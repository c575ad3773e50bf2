/*
 * Dims a web view in night mode by drawing a translucent black rectangle over its whole area after
 * the children are drawn. The overlay's alpha is fixed when the view is constructed, while the
 * on/off check runs on every draw.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PluginRely;

public class NightedWebView extends CustomWebView {
	private Paint nightPaint;
	private RectF dimRect;
	
	public NightedWebView(Context context) {
		super(context);
		initPaint();
	}
	
	public NightedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	private void initPaint() {
		nightPaint = new Paint();
		
		// The dim fraction scales 255 once; for example, 0.3 gives round(76.5) = 77. A later
		// change to the dim percent does not reach this view.
		nightPaint.setColor(Color.argb(Math.round(255 * PluginRely.getNightPercentDim()), 0, 0, 0));
		
		dimRect = new RectF();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The children are drawn first, so the overlay lies on top of the page content.
		super.dispatchDraw(canvas);
		if (PluginRely.getEnableNight()) {
			dimRect.set(0, 0, getWidth(), getHeight());
			canvas.drawRect(dimRect, nightPaint);
		}
	}
	
}
