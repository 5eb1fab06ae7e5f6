/*
 * Draws a square circular progress indicator: a ring spanning 10% to 90% of the width, with a
 * small filled square at its center. The done part of the ring is stroked from 12 o'clock in the
 * progress color, and the rest in the background color. setProgress turns a percentage into sweep
 * angles and redraws. reset zeroes the same state without redrawing.
 */
package com.garvolio.oops.emoji.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

public class WheelProgressView extends View {

	private Paint progressPaint = new Paint();
	private Paint backgroundPaint;
	private Paint fillPaint;

	private float progressAngle;
	private float remainingAngle;
	private int progress;

	private RectF outerRect;
	private RectF innerRect;

	public WheelProgressView(Context context) {
		super(context);

		float initialWidth = 2.0f;
		// The 2dp stroke width is converted to pixels and shared by both ring paints.
		float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, initialWidth, getResources().getDisplayMetrics());

		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setColor(Color.rgb(246, 186, 88));
		progressPaint.setStrokeWidth(strokeWidth);

		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setColor(Color.rgb(255, 244, 244));
		backgroundPaint.setStrokeWidth(strokeWidth);

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.rgb(246, 186, 88));

		progressAngle = 0;
		remainingAngle = 360;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth(); // Get View Width
		int height = getMeasuredHeight(); // Get View Height

		int contentWidth = width - getPaddingLeft() - getPaddingRight();
		int contentHeight = height - getPaddingTop() - getPaddingBottom();

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int desiredSize = 0;

		// If either dimension is unconstrained, the side is the larger content size. Otherwise it
		// is the smaller one, which keeps the view square. For example, content of 200x120 under
		// EXACTLY gives 120, and the padding is then added back on each axis.
		if ( heightMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.UNSPECIFIED ) {
			desiredSize = Math.max ( contentHeight, contentWidth );
		}else {
			desiredSize = ( contentHeight <= contentWidth )  ? contentHeight : contentWidth;
		}

		width = desiredSize + getPaddingLeft() + getPaddingRight();
		height = desiredSize + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
		// both rectangles are square and derived from the width only
		float outerStart = (float) newWidth * 0.10f;
		float outerEnd = (float) newWidth * 0.90f;
		outerRect = new RectF(outerStart, outerStart, outerEnd, outerEnd);

		float innerStart = (float) newWidth * 0.38f;
		float innerEnd = (float) newWidth * 0.62f;
		innerRect = new RectF(innerStart, innerStart, innerEnd, innerEnd);

		invalidate();
	}

	public void setProgress(int progress) {
		// An unchanged value skips the recomputation and the redraw. Each percent is 3.6 degrees,
		// so 25 gives a 90 degree progress arc and 270 degrees remaining. A value above 100 makes
		// remainingAngle negative, and onDraw then skips the background arc.
		if ( this.progress != progress ) {
			this.progressAngle = (float) (progress * 3.6);
			this.remainingAngle = (float) ((100 - progress) * 3.6);
			this.progress = progress;
			invalidate();
		}
	}

	public final void reset() {
		// No invalidate is called here, so the old arc stays on screen until the next redraw.
		progress = 0;
		progressAngle = 0;
		remainingAngle = 360;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// onDraw uses the rects built in onSizeChanged. -90 degrees is 12 o'clock, and the
		// background arc continues clockwise from where the progress arc ends.
		canvas.drawArc(outerRect, -90, progressAngle, false, progressPaint);
		if ( 0.0f < remainingAngle ) {
			canvas.drawArc(outerRect, -90 + progressAngle, remainingAngle, false, backgroundPaint);
		}

		canvas.drawRect(innerRect, fillPaint);
	}
}
