/*
 * A ViewPager for SlideMaster that blocks touch paging while the master disallows sliding or a
 * refresh is pending, hands the gesture to parents at either end, and animates pages through the
 * master's animator. Its own listener stays registered from the constructor and forwards every
 * callback to the listener set through setOnPageChangeListener. onPageScrolled compares the
 * position with lastPosition to set settleDirection, which the transformer passes on; the idle
 * state resyncs lastPosition through resetRunnable. Entering the settling state starts the
 * settleFrame chain, which keeps computeScroll running each frame until settling ends.
 */
package com.garvolio.infrastructure.ui.slidemaster;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.garvolio.infrastructure.log.LogHub;

final class MasterViewPager extends ViewPager {
	/**
	 * The owner, read on every touch and every transform; it also supplies the activity to the
	 * constructor.
	 */
	private SlideMaster master;
	private float lastTouchX;
	/**
	 * True from ACTION_DOWN until an edge swipe hands the gesture back to the parent.
	 */
	private boolean dragging = false;
	/**
	 * 1 when the scrolled position is at or past lastPosition, 2 when it is below, 0 after an idle
	 * reset; only 1 counts as forward for the animator.
	 */
	private int settleDirection = 0;
	/**
	 * Page index at the last idle state, compared against in onPageScrolled.
	 */
	private int lastPosition = 0;
	private ViewPager.OnPageChangeListener userPageListener;
	/**
	 * This is posted when the listener's scroll-state callback reports 0 (idle). It re-syncs lastPosition
	 * and clears the direction.
	 */
	private Runnable resetRunnable = new Runnable() {
		@Override
		public void run() {
			lastPosition = getCurrentItem();
			settleDirection = 0;
		}
	};
	private ViewPager.PageTransformer pageTransformer = new ViewPager.PageTransformer() {
		@Override
		public void transformPage(View page, float position) {
			// These ViewHelper resets run on every call, before any animation. The last two use the page
			// centre, e.g. 540 and 960 for a 1080x1920 page.
			ViewHelper.setAlpha(page, 1.0f);
			ViewHelper.setTranslationX(page, 0.0f);
			ViewHelper.setTranslationY(page, 0.0f);
			ViewHelper.setScaleX(page, 1.0f);
			ViewHelper.setScaleY(page, 1.0f);
			ViewHelper.setRotation(page, 0.0f);
			ViewHelper.setRotationX(page, 0.0f);
			ViewHelper.setRotationY(page, 0.0f);
			ViewHelper.setPivotX(page, page.getWidth() / 2.0f);
			ViewHelper.setPivotY(page, page.getHeight() / 2.0f);
			// With animation off, every page is left visible in its reset state; with it on, only
			// pages from -1 to 1, within one width of the centre, are shown and animated.
			if (master.isAnimationEnabled()) {
				if (position < -1.0f) { // [-Infinity,-1)
					// This page is way off-screen to the left.
					page.setVisibility(View.INVISIBLE);
				} else if (position > 1.0f) { // (1,+Infinity]
					// This page is way off-screen to the right.
					page.setVisibility(View.INVISIBLE);
				} else {
					page.setVisibility(View.VISIBLE);
					// Example: with lastPosition 2, swiping back reports position 1, so
					// settleDirection becomes 2 and the animator gets false.
					master.getPageAnimator().animate(page, position,
							settleDirection == 1);
				}
			} else {
				page.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Updated by internalPageListener, so settleFrame knows when to stop and only a change into
	 * settling starts a new chain.
	 */
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;
	/**
	 * A settling scroll advances in computeScroll, which only drawing calls. This runs it on every
	 * animation frame as well, so the pages also settle where the pager is never drawn (a window
	 * without a surface).
	 */
	private Runnable settleFrame = new Runnable() {
		@Override
		public void run() {
			computeScroll();
			if (scrollState == ViewPager.SCROLL_STATE_SETTLING)
				ViewCompat.postOnAnimation(MasterViewPager.this, this);
		}
	};
	private ViewPager.OnPageChangeListener internalPageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int state) {
			if (userPageListener != null)
				userPageListener.onPageSelected(state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (userPageListener != null)
				userPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageScrollStateChanged(int position) {
			boolean settling = scrollState == ViewPager.SCROLL_STATE_SETTLING;
			scrollState = position;
			// Only a change into settling posts the chain, so a repeated settling report does not
			// start a second one.
			if (position == ViewPager.SCROLL_STATE_SETTLING && !settling)
				ViewCompat.postOnAnimation(MasterViewPager.this, settleFrame);
			if (userPageListener != null)
				userPageListener.onPageScrollStateChanged(position);

			// 0 is SCROLL_STATE_IDLE. The resync is posted, so it runs after this callback returns
			// and after work already queued on the view.
			if (position == 0)
				MasterViewPager.this.post(resetRunnable);
		}
	};
	
	public MasterViewPager(SlideMaster master) {
		super(master.getActivity());
		this.master = master;
		super.setOnPageChangeListener(internalPageListener);
		setPageTransformer(false, this.pageTransformer);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogHub.uprootAll();
		// Short-circuits: when sliding is off or a refresh is pending, the pager never sees the
		// event and reports it as unhandled.
		return master.isSlideEnabled() && !master.isPendingRefresh() && super.onTouchEvent(event);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		LogHub.uprootAll();
		// The same gate applies to interception, so a blocked pager never takes a gesture from its
		// children.
		return master.isSlideEnabled() && !master.isPendingRefresh() && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			// With zero or one page there is nothing to page through, so the parent is always
			// allowed to intercept.
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				float touchX = event.getX();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					requestDisallowInterceptTouchEvent(true);
					dragging = true;
					lastTouchX = touchX;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					requestDisallowInterceptTouchEvent(false);
					break;
				// A move of more than 5 px right on the first page, or more than 5 px left on the
				// last, clears dragging and lets the parent intercept. lastTouchX stays at the
				// down point, so the distance is measured from there.
				case MotionEvent.ACTION_MOVE:
					// 标签向右滑动
					if (dragging && touchX - lastTouchX > 5
							&& getCurrentItem() == 0) {
						dragging = false;
						requestDisallowInterceptTouchEvent(false);
					}
	
					if (dragging && touchX - lastTouchX < -5
							&& getCurrentItem() == getAdapter().getCount() - 1) {
						dragging = false;
						requestDisallowInterceptTouchEvent(false);
					}
					break;
				default:
					break;
				}
				return super.dispatchTouchEvent(event);
			} else {
				requestDisallowInterceptTouchEvent(false);
				return super.dispatchTouchEvent(event);
			}
		} catch (Exception e) {
			LogHub.enableTrees();
		}
		// Reached only when dispatch threw; the event is then reported as unhandled.
		return false;
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// The internal listener set in the constructor through super stays in place; this only
		// changes the forwarding target, and null stops forwarding.
		this.userPageListener = listener;
	}
	
	@Override
	protected void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Example: lastPosition 2 and position 2, moving toward page 3, gives 1; position 1 gives
		// 2.
		if (lastPosition > position)
			settleDirection = 2;
		else if (lastPosition <= position)
			settleDirection = 1;
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);

		// 恢复状态后同步当前位置
		lastPosition = getCurrentItem();
	}
	
}
