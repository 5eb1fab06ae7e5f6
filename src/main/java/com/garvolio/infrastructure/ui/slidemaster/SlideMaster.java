/*
 * A ControlCenter that shows its pages side by side in a MasterViewPager, keeps every page view
 * alive and puts off page removal until the pager comes to rest. onUpdate and onShowFragment start
 * animated moves and set pendingRefresh, which blocks touch paging, makes new pages show directly
 * and holds back removal of pages left of the current one. When the pager reports idle, the
 * listener activates the current page, clears the mark and queues updateRunnable, which closes or
 * removes pages. The adapter reads straight from getPages(), so changes reach the pager only
 * through notifyDataSetChanged.
 */
package com.garvolio.infrastructure.ui.slidemaster;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.slidemaster.fragment.SlidePage;
import com.garvolio.oops.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class SlideMaster extends ControlCenter {
	private MasterViewPager pager;
	private MasterPagerAdapter adapter;
	/**
	 * Set when an animated programmatic move starts, and cleared on the next idle state.
	 */
	private boolean pendingRefresh = false;
	/**
	 * Last state reported to pageChangeListener; scroll reports that arrive while it is idle
	 * trigger page activation.
	 */
	private int pageScrollState = 0;

	/**
	 * 一个新的SlideMaster控制中心
	 * 
	 * @param act android.support.v4.app.FragmentActivity
	 */
	 public SlideMaster(FragmentActivity act) {
		 super(act);
	 }

	@Override
	protected final void onCreateView(ViewGroup parent) {
		this.adapter = new MasterPagerAdapter();
		this.pager = new MasterViewPager(this);
		// This is the same id that getContainerId returns, so looking up the container finds the
		// pager.
		pager.setId(R.id.internal_fragment_container);
		// Pages are never dropped for being off-screen. Together with the empty destroyItem(ViewGroup, int,
		// Object), every page keeps its view.
		pager.setOffscreenPageLimit(Integer.MAX_VALUE);
		pager.setAdapter(this.adapter);
		pager.setOnPageChangeListener(pageChangeListener);
		
		// 减慢viewPager动画时间
		Field mScroller;
		try {
			// Replacing ViewPager's private scroller makes each page move take
			// FixedDurationScroller's fixed time. On any failure the error is printed and the
			// default scroller stays.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedDurationScroller scroller = new FixedDurationScroller(
					pager.getContext(), new DecelerateInterpolator());
			scroller.resetDuration();
			mScroller.set(pager, scroller);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		parent.addView(pager);
	}

	@Override
	protected final int getContainerId() {
		return R.id.internal_fragment_container;
	}

	@Override
	protected final void onUpdate() {
		adapter.notifyDataSetChanged();
		// Example: three pages give last 2 and an animated move when animation is enabled; one
		// page gives 0 and a jump with no mark set.
		int last = adapter.getCount() - 1;
		boolean b = isAnimationEnabled() && last > 0;
		// Marked before the move: a move that has nowhere to go reports idle at once, which must
		// clear the mark again.
		if (b)
			pendingRefresh = true;
		this.pager.setCurrentItem(last, b);
	}
	
	@Override
	protected final void onShowFragment(SlidePage newFragment, int oldId, RequestFragment oldFragment, int oldAnimId) {
		// indexOf gives -1 for a page not in the list, which never matches the current item, so no
		// move starts.
		int index = this.getPages().indexOf(newFragment);
		int cur = pager.getCurrentItem();
		// When the requested page is already current at a nonzero index, the pager goes to index - 1
		// and a refresh is marked pending. While pending, the page is shown directly instead of
		// through super.
		if (isAnimationEnabled() && cur == index && index != 0) {
			pendingRefresh = true;
			pager.setCurrentItem(index - 1, true);
		}
		
		// The mark can still be set from an earlier onUpdate move, and then this show is direct as
		// well.
		if (pendingRefresh)
			showFragmentDirectly(newFragment, oldId, oldFragment);
		else
			super.onShowFragment(newFragment, oldId, oldFragment, oldAnimId);
	}
	
	@Override
	protected final void onReset() {
		// Makes the pager recheck getItemPosition, which drops pages that are no longer listed.
		adapter.notifyDataSetChanged();
	}

	private final class MasterPagerAdapter extends PagerAdapter {
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop a page that has left the list; otherwise the
			// page's current index lets the pager follow reordering.
			int idx = getPages().indexOf(object);
			return (idx == -1) ? POSITION_NONE : idx;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page object itself is the pager's item key, and its view is matched in
			// isViewFromObject.
			return getPages().get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 重写此方法，使得内容View变成永久不销毁，而SlideMaster可以通过通道来控制其生命周期
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((SlidePage) object).getView() == view;
		}

		@Override
		public int getCount() {
			return getPages().size();
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object obj) {
			// The pager calls this with the page at its current position, so that page is handed
			// to releasePage.
			releasePage((SlidePage) obj);
		}
	}
	
	final boolean isPendingRefresh() {
		return pendingRefresh;
	}
	
	@Override
	public void onDataChanged() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int state) {
		}

		@Override
		public void onPageScrolled(final int position, float positionOffset,
				int positionOffsetPixels) {
			new StringBuilder("position ---> ").append(position).append(";positionOffset --->")
					.append(positionOffset).append(";positionOffsetPixels-->").append(positionOffsetPixels);
			LogHub.uprootAll();
			// Only scroll reports that arrive while the state is idle, as when a move jumps
			// straight to a page, activate the current page; the activation is posted, so it runs
			// after this callback.
			if (pageScrollState == ViewPager.SCROLL_STATE_IDLE) {
				pager.post(new Runnable() {
					@Override
					public void run() {
						activatePage(getCurrentPage());
					}
				});
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			LogHub.uprootAll();
			pageScrollState = state;
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				pager.post(new Runnable() {
					@Override
					public void run() {
						activatePage(getCurrentPage());
					}
				});
				// Clearing the mark here ends the block on touch paging and on direct shows that
				// the animated move started.
				pendingRefresh = false;
				// 把所有无效的View设置为失效
				pager.removeCallbacks(updateRunnable);
				pager.post(updateRunnable);
			}
		}
	};
	
	private Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			// Works on a copy because removePage may change the list during the loop.
			List<SlidePage> pages = new ArrayList<SlidePage>(getPages());
			// Walking from the last page down, right stays true until the current page is met, so
			// pages after it are handled as right; if the current page is not in the list, all of
			// them are.
			boolean right = true;
			SlidePage ignorePage = getCurrentPage();
			for (int i = pages.size() - 1; i >= 0; i--) {
				SlidePage page = pages.get(i);
				if (page == ignorePage)
					right = false;
				// Example: with pages A, B, C, D and B current, D and C are closed or removed;
				// then B and A are removed only if they are marked as removing and no refresh is
				// pending.
				if (right) {
					if (isAttached(page)) {
						if (isRemoving(page)) {
							removePage(page);
						} else {
							page.closePage();
						}
					}
				} else {
					if (isRemoving(page) && !pendingRefresh) {
						removePage(page);
					}
				}
			}
		}
	};
}
