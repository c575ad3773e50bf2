/*
 * Draws a filled 24-hour reading-activity curve over a dashed grid, with 0:00 to 24:00 labels
 * along the horizontal axis at originY. The data constructor must run its steps in order. bindData
 * stores geometry and data, and initDimensions converts dp constants to pixels and derives
 * plotHeight. computeCurvePoints then uses those values to map each hour's read count to a y
 * coordinate, and initPaints prepares paints and the path. onMeasure reports the given size;
 * onDraw strokes axes, labels and grid, then fills the curve from the precomputed curveYs.
 */
package com.torbedor.iReader.account.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.account.ExperienceRespTimeLine;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

import experience.ExperienceCurveMath;

public class ExperienceCurveView extends View {
	public ExperienceCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public ExperienceCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public Paint							gridPaint, fillPaint, textPaint, axisPaint;
	public int								viewWidth, viewHeight, originX, originY;
	public float							xStep, yStep;
	public int								plotLeft, plotTop, plotRight, plotBottom;
	public DashPathEffect					dashEffect;
	public Path								curvePath;
	public ArrayList<ExperienceRespTimeLine>	readTimeLines;
	/**
	 * Holds one y coordinate per hour of the day, with index 0 for 0:00.
	 */
	public float[]							curveYs				= new float[24];
	public String[]							timeLabels			= { "0:00", "6:00", "12:00", "18:00", "24:00" };
	public int								labelOffsetStart	= 0;
	public int								labelOffsetEnd		= 0;
	public int								labelOffsetQuarter	= 0;
	public int								labelOffsetHalf		= 0;
	public int								labelBaselineY		= 0;
	/**
	 * Set to viewHeight minus 120dp in initDimensions, and stays 0 if that step has not run.
	 */
	public int								plotHeight			= 0;
	public int								pointSpacing		= 0;
	/**
	 * Sum of all parsed hourly counts, used as the denominator when each hour's share is taken.
	 */
	public float							totalReadCount		= 0f;

	/**
	 * Geometry arrives in pixels from the caller; originLeft and originTop also become plotLeft
	 * and plotTop.
	 */
	public ExperienceCurveView(Context ctx, int viewWidth, int viewHeight, float stepX, float stepY, int originLeft, int originTop, int plotRight, int plotBottom, ArrayList<ExperienceRespTimeLine> readTimeLines) {
		super(ctx);
		bindData(viewWidth, viewHeight, stepX, stepY, originLeft, originTop, plotRight, plotBottom, readTimeLines); // 绑定数据
		initDimensions(ctx); // 初始化尺寸
		// This must follow initDimensions, because it reads plotHeight and pointSpacing.
		computeCurvePoints(readTimeLines); // 计算曲线采样点
		initPaints(ctx); // 初始化画笔
	}

	private void bindData(int viewWidth, int viewHeight, float stepX, float stepY, int originLeft, int originTop, int plotRight, int plotBottom, ArrayList<ExperienceRespTimeLine> readTimeLines) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.xStep = stepX;
		this.yStep = stepY;
		this.originX = originLeft;
		this.originY = originTop;
		this.plotRight = plotRight;
		this.plotBottom = plotBottom;
		this.plotLeft = originX;
		this.plotTop = originY;
		this.readTimeLines = readTimeLines;
	}

	/**
	 * 初始化各个Paint
	 */
	private void initPaints(Context ctx) {
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(Color.parseColor("#f6debc"));
		// Alpha 10 out of 255 leaves the fill almost transparent.
		fillPaint.setAlpha(10);
		gridPaint = new Paint();
		gridPaint.setStrokeWidth(1);
		// Dash pattern of 3px on and 3px off, started 3px into the pattern.
		dashEffect = new DashPathEffect(new float[] { 3, 3, 3, 3 }, 3);
		gridPaint.setColor(Color.parseColor("#f6bb6d"));
		gridPaint.setPathEffect(dashEffect);
		axisPaint = new Paint();
		axisPaint.setColor(Color.parseColor("#f6bb6d"));
		axisPaint.setStrokeWidth(1);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(Util.sp2px(ctx, 14.0F));
		curvePath = new Path();
	}

	/**
	 * Reads entries 0 to 23 of the list, so a non-null list needs at least 24 entries, one per
	 * hour; a null list leaves every curveYs value at 0.
	 */
	private void computeCurvePoints(ArrayList<ExperienceRespTimeLine> readTimeLines) {
		if (readTimeLines == null) {
			return;
		}
		for (int i = 0; i < readTimeLines.size(); i++) {
			totalReadCount += ExperienceCurveMath.parseCount(this.readTimeLines.get(i).mReadCount);
		}
		for (int i = 0; i < 24; i++) {
			// Each y is plotHeight reduced by the value ExperienceCurveMath.ratio returns for the
			// hour, then shifted down by pointSpacing and capped at plotTop, the axis y. Example
			// at 1px per dp, viewHeight 400, plotTop 300: plotHeight is 280. A ratio of 0.25 gives
			// 210, plus 40 is 250, which is kept. A ratio of 0 gives 320, capped to 300, on the
			// axis.
			curveYs[i] = plotHeight - plotHeight * ExperienceCurveMath.ratio(ExperienceCurveMath.parseCount(this.readTimeLines.get(i).mReadCount), totalReadCount);
			curveYs[i] = curveYs[i] + pointSpacing > plotTop ? plotTop : curveYs[i] + pointSpacing;
		}
	}

	private void initDimensions(Context ctx) {
		labelOffsetQuarter = Util.dipToPixel(ctx, 20.0F);
		labelOffsetStart = Util.dipToPixel(ctx, 8.0F);
		labelOffsetEnd = Util.dipToPixel(ctx, 29.0F);
		labelOffsetHalf = Util.dipToPixel(ctx, 12.0F);
		labelBaselineY = Util.dipToPixel(ctx, 20.0F);
		pointSpacing = Util.dipToPixel(ctx, 40.0F);
		plotHeight = viewHeight - Util.dipToPixel(ctx, 120.0F);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 横轴、竖轴
		canvas.drawLine(originX, originY, plotRight, originY, axisPaint);
		// Draws vertical lines at 6:00, 12:00 and 18:00; xStep is the width of six hours.
		for (int i = 1; i <= 3; i++) {
			float x = originX + i * xStep;
			canvas.drawLine(x, originY, x, plotBottom, axisPaint);
		}
		// 时间刻度
		canvas.drawText(timeLabels[0], originX - labelOffsetStart, originY + labelBaselineY, textPaint);
		canvas.drawText(timeLabels[1], originX - labelOffsetHalf + xStep, originY + labelBaselineY, textPaint);
		for (int k = 2; k < 4; k++) {
			canvas.drawText(timeLabels[k], originX - labelOffsetQuarter + xStep * k, originY + labelBaselineY, textPaint);
		}
		canvas.drawText(timeLabels[4], originX - labelOffsetEnd + 4 * xStep, originY + labelBaselineY, textPaint);
		// 绘制虚线网格
		for (int i = 1; i <= 5; i++) {
			canvas.drawLine(originX, originY - i * yStep, plotRight, originY - i * yStep, gridPaint);
		}
		// 填充数据曲线点
		curvePath.moveTo(originX, originY);
		curvePath.lineTo(originX, curveYs[0]);
		for (int i = 1; i < 24; i++) {
			// Hour i sits i * xStep / 6 right of the left edge; with xStep 120, hour 9 lands 180px
			// in.
			float insertPointX = i * xStep / 6;
			curvePath.lineTo(plotLeft + insertPointX, curveYs[i]);
		}
		// The right edge reuses hour 0's y, since 24:00 is the next day's 0:00. The path then
		// drops to the axis, so the closed shape fills down to it.
		curvePath.lineTo(plotRight, curveYs[0]);
		curvePath.lineTo(plotRight, originY);
		curvePath.close();
		canvas.drawPath(curvePath, fillPaint);
	}
}
