/*
 * Shows a three-tab pager of popular posters inside the channel's hot page. Each tab is a
 * PopExhibitPosterFragment that receives its tab index through its arguments, and the middle tab
 * is selected on opening.
 */
package com.garvolio.oops.poster.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.viewpager.PagerSlidingTabStrip;
import com.garvolio.oops.R;

public class HotPosterFragment extends BaseSwipeFragment {
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	
	public static HotPosterFragment newInstance(){
		return new HotPosterFragment();
	}
	
    @Override
	public final View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.hot_poster_layout, container, false);
	}

	@Override
	public final void bindViews() {
	}
    
	@Override
	public final void onLoadingStart() {
		tabStrip=(PagerSlidingTabStrip) findViewInFragment(R.id.tabs_poster);
		viewPager=(ViewPager) findViewInFragment(R.id.view_pager_poster);
	}

	@Override
	public final void onLoadingShow() {
		HotPosterAdapter adapter=new HotPosterAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		tabStrip.setViewPager(viewPager);
		// Opens on index 1, the middle of the three tabs, scrolling to it with animation instead
		// of landing on index 0.
		viewPager.setCurrentItem(1, true);
	}
	
	@Override
	public final void onLoadingHide() {
	}
	

	final class HotPosterAdapter extends FragmentStatePagerAdapter {

        /**
         * Tab order matters: each index is passed on as the list's position argument, so
         * reordering these titles changes which list a tab requests.
         */
        private final String[] titles = {"推荐","热门","最新"};
        private final int count = titles.length;

        public HotPosterAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
        	// A new fragment per call; the "position" key is what
        	// PopExhibitPosterFragment.onLoadData reads to choose its list, e.g. the third tab
        	// passes 2.
        	BaseFragment fragment = PopExhibitPosterFragment.newInstance();
        	Bundle args = new Bundle();
			args.putInt("position", position);
			fragment.setArguments(args );
            return fragment;
        }

        @Override
        public int getCount() {
            return count;
        }

    }
}
