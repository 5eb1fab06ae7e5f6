/*
 * A Scroller that makes every startScroll take a fixed 320 ms, whatever duration the caller asks
 * for; SlideMaster puts it into its pager so each page move runs at this pace.
 */
package com.garvolio.infrastructure.ui.slidemaster;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public final class FixedDurationScroller extends Scroller {
	private int duration = 320;

	public FixedDurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration argument is ignored in favour of the field, so the durations ViewPager
		// computes have no effect.
		super.startScroll(startX, startY, dx, dy, this.duration);
	}
	
	public void resetDuration() {
		this.duration = 320;
	}
}
