/*
 * Draws the selection bar under the tab views that IconTabLayout adds as children. The bar's
 * horizontal bounds follow the first child of the chosen tab view. setIndicatorPosition and
 * onLayout set them directly, and animateIndicatorToPosition interpolates them over 300 ms. onDraw
 * paints a bar indicatorHeight tall at the bottom. While an animation is attached, both direct
 * jumps and layout-driven updates are skipped, and selectedPosition changes only when an animation
 * ends.
 */
package com.evrorel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class IconTabStrip extends LinearLayout {
	/**
	 * Static, so one interpolator instance serves every strip.
	 */
	private final static Interpolator interpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();
	protected int        selectedPosition;
	protected float      positionOffset;
	protected int        indicatorLeft;
	protected int        indicatorRight;
	private   Context    context;
	protected int        indicatorHeight;
	private   boolean    drawUnderline;
	protected final Paint selectedIndicatorPaint;
	private final   Paint underlinePaint;

	public IconTabStrip(Context context) {
		super(context);
		// LinearLayout skips onDraw by default; this flag is what lets drawIndicator run.
		setWillNotDraw(false);
		this.context = context;
		selectedIndicatorPaint = new Paint();
		underlinePaint = new Paint();
	}

	public IconTabStrip(Context context, AttributeSet attrs){
		super(context, attrs);
		setWillNotDraw(false);
		this.context = context;
		selectedIndicatorPaint = new Paint();
		underlinePaint = new Paint();
	}

	void setSelectedIndicatorColor(int color) {
		selectedIndicatorPaint.setColor(color);
		ViewCompat.postInvalidateOnAnimation(this);
	}

	void setUnderlineColor(int color) {
		underlinePaint.setColor(color);
		ViewCompat.postInvalidateOnAnimation(this);
	}

	void setSelectedIndicatorHeight(int height) {
		indicatorHeight = height;
		ViewCompat.postInvalidateOnAnimation(this);
	}

	final void setIndicatorPosition(int position) {
		if (!ViewUtils.isAnimating(getAnimation())) {
			selectedPosition = position;
			positionOffset = 0;
			updateIndicatorPosition();
		}
	}

	/**
	 * Bounds are the first child's left and right offset by the tab view's left. A positive
	 * positionOffset blends them toward the next tab: offset 0.25 with left 100 and next left 300
	 * gives 150. A child with zero width, not yet laid out, leaves the bounds unchanged.
	 */
	private void updateIndicatorPosition() {
		final View selectedView = getChildAt(selectedPosition);
		if (selectedView != null) {
			final View selectedChild = ((ViewGroup) selectedView).getChildAt(0);
			if (selectedChild != null && selectedChild != null && selectedChild.getWidth() > 0) {
				int left = selectedView.getLeft() + selectedChild.getLeft();
				int right = selectedView.getLeft() + selectedChild.getRight();
				if (positionOffset > 0.f && selectedPosition < getChildCount() - 1) {
					View nextTitle = ((ViewGroup) getChildAt(selectedPosition + 1)).getChildAt(0);
					if (nextTitle != null) {
						left = (int) (positionOffset * nextTitle.getLeft() +
							(1.0f - positionOffset) * left);
						right = (int) (positionOffset * nextTitle.getRight() +
							(1.0f - positionOffset) * right);
					}
				}
				setIndicatorBounds(left, right);
			}
		}
	}

	private void setIndicatorBounds(int indicatorLeft, int indicatorRight) {
		// Invalidates only when the bounds actually change.
		if (indicatorLeft != this.indicatorLeft || indicatorRight != this.indicatorRight) {
			this.indicatorLeft = indicatorLeft;
			this.indicatorRight = indicatorRight;
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * A move of at most one tab starts from the current bounds. A longer jump starts from a
	 * zero-width point 24dp past the target, on the side where the old tab lies, mirrored in RTL.
	 */
	protected final void animateIndicatorToPosition(final int position) {
		final boolean isRtl = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
		final View selectedView = getChildAt(position);
		final int targetLeft;
		final int targetRight;
		View selectedTitle = ((ViewGroup) selectedView).getChildAt(0);
		if (selectedTitle == null) {
			return;
		}
		targetLeft = selectedView.getLeft() + selectedTitle.getLeft();
		targetRight = selectedView.getLeft() + selectedTitle.getRight();

		final int startLeft;
		final int startRight;
		if (Math.abs(position - selectedPosition) <= 1) {
			startLeft = indicatorLeft;
			startRight = indicatorRight;
		} else {
			// Start the indicator just beside the target when jumping over several tabs
			final int screenSize = ViewUtils.dpToPx(context, 24);
			if (position < selectedPosition) {
				if (isRtl) {
					startLeft = startRight = targetLeft - screenSize;
				} else {
					startLeft = startRight = targetRight + screenSize;
				}
			} else {
				if (isRtl) {
					startLeft = startRight = targetRight + screenSize;
				} else {
					startLeft = startRight = targetLeft - screenSize;
				}
			}
		}
		if (startLeft != targetLeft || startRight != targetRight) {
			Animation animation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					// Linear in the interpolated time: start 400, target 100 and t 0.5 give 250.
					int left = (int) (startLeft + (targetLeft - startLeft) * interpolatedTime);
					int right = (int) (startRight + (targetRight - startRight) * interpolatedTime);
					setIndicatorBounds(left, right);
				}
			};
			animation.setInterpolator(interpolator);
			animation.setDuration(300);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public final void onAnimationStart(Animation animation) {
				}

				@Override
				public final void onAnimationEnd(Animation animation) {
					// Updated only at the end, so during the animation the next call still
					// measures its distance from the old index.
					selectedPosition = position;
					positionOffset = 0.f;
				}

				@Override
				public final void onAnimationRepeat(Animation animation) {
				}
			});
			startAnimation(animation);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
		}
	}

	@Override
	protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
		super.onLayout(isChanged, left, top, right, bottom);
		// Skipped during an animation so a layout pass does not snap the bar mid-flight.
		if (!ViewUtils.isAnimating(getAnimation())) {
			updateIndicatorPosition();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawIndicator(canvas);
	}

	public void drawIndicator(Canvas mCanvas) {
		if (drawUnderline) {
			mCanvas.drawRect(getLeft(), getHeight() - indicatorHeight, getWidth(), getHeight(), underlinePaint);
		}
		// Both bounds start at 0, so no bar is drawn until a position has been set.
		if (indicatorLeft >= 0 && indicatorRight > indicatorLeft) {
			mCanvas.drawRect(indicatorLeft, getHeight() - indicatorHeight, indicatorRight, getHeight(), selectedIndicatorPaint);
		}
	}

}
