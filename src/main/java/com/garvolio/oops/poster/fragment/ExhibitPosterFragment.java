/*
 * Hosts the poster channel: a two-page pager under a tab strip, with a new-poster button and a
 * back button. The first page is HotPosterFragment and the second is PosterFragment.
 * onLoadingStart looks up the views. onLoadingShow builds the adapter, links the strip and picks
 * the opening page from the request extra. onLoadingHide attaches the click handlers, so both
 * later steps rely on the views found in the first.
 */
package com.garvolio.oops.poster.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.viewpager.PagerSlidingTabStrip;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.poster.activity.PickTemplateActivity;
import com.garvolio.oops.stat.EventReporter;

/**
 * 海报频道：热门海报与我的海报两个标签页
 * */
public class ExhibitPosterFragment extends BaseSwipeFragment {
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
    private View newPosterButton;
	private View backButton;
    
    @Override
	public final View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_exhibit_poster, container, false);
	}

    @Override
	public final void bindViews() {
    	
    }
    
	@Override
	public final void onLoadingStart() {
		tabStrip=(PagerSlidingTabStrip) findViewInFragment(R.id.tabs);
        newPosterButton = findViewInFragment(R.id.newPoster);
        viewPager=(ViewPager) findViewInFragment(R.id.viewPager);
        backButton = findViewInFragment(R.id.back);
	}

	@Override
	public final void onLoadingShow() {
		// The child fragment manager nests the page fragments inside this fragment rather than in
		// the activity.
		ExhibitPosterAdapter adapter=new ExhibitPosterAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		tabStrip.setViewPager(viewPager);
		 int default_selected_tab= delegate.getRequest().getIntExtra("default_selected_tab", 0);
		 // Any non-zero extra opens the second tab, so a value of 2 or -1 both give index 1. A
		 // missing extra defaults to 0 and opens the first tab.
		 viewPager.setCurrentItem(default_selected_tab == 0?0:1, false);
	}
	
	@Override
	public final void onLoadingHide() {
		 newPosterButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 EventReporter.reportEvent("海报创建入口", "海报频道入口");

                 // Creating a poster needs a login; a guest is sent to the login screen and the
                 // template picker is not opened.
                 if (AccountManager.getInstance().isLoggedIn()) {
                     Intent i = new Intent(getActivity(), PickTemplateActivity.class);
                     i.putExtra("action", "new_poster");
                     startActivity(i);
                 } else {
                     AppNavigator.openLogin(getActivity());
                 }
             }
         }));
        
         backButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 closePage();
             }
         }));
	}
	

	final class ExhibitPosterAdapter extends FragmentStatePagerAdapter {

        /**
         * Page titles by index; their length fixes the page count, so a third title would add a
         * page that getItem serves with PosterFragment.
         */
        private final String[] titles = {"热门海报","我的海报"};
        private final int count = titles.length;

        public ExhibitPosterAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
        	// Index 0 is the hot list; every other index returns PosterFragment.
        	if(position==0){
        		return HotPosterFragment.newInstance();
        	}
            return PosterFragment.newInstance();
        }

        @Override
        public int getCount() {
            return count;
        }

    }
}
