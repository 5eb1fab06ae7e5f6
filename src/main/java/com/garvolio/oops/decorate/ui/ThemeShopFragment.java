/*
 * Holds two tabs of theme lists in a ViewPager under a tab strip and a title bar. The nested
 * adapter creates one ThemeShopListFragment per page, passing argument 0 for the first tab and 1
 * for the second, and that list fragment turns the argument into its sort order. initViews does
 * all the wiring, and loadData, initData and onLoadingHide are left empty.
 */
package com.garvolio.oops.decorate.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.ui.widget.viewpager.PagerSlidingTabStrip;
import com.garvolio.oops.R;

public class ThemeShopFragment extends BaseFragment {

    private TitleBar titleBar;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    private PagerAdapter pagerAdapter;


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_theme_shop, container, false);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initViews() {
        tabStrip = (PagerSlidingTabStrip) findViewInFragment(R.id.slidingTabLayout);
        viewPager = (ViewPager) findViewInFragment(R.id.viewPager);
        titleBar = (TitleBar) findViewInFragment(R.id.titleBar);
        titleBar.setTitleText("主题皮肤");

        // The child fragment manager nests the page fragments inside this fragment.
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The strip is attached once the pager has its adapter. The adapter's getPageTitle
        // supplies the two tab titles.
        tabStrip.setViewPager(viewPager);
    }


    @Override
    public void initData() {
    }

    @Override
    public void onLoadingHide() {
    }

    final class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "热门" : "最新";
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 passes 0, which ThemeShopListFragment maps to HOT, and any other position
            // passes 1, which maps to NEWEST.
            return ThemeShopListFragment.newInstance(position == 0 ? 0 : 1);
        }

        @Override
        public int getCount() {
            return 2;
        }

        // Pages are always recreated when the data set changes
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop every page on notifyDataSetChanged and ask
            // getItem again.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the base class handles the page, fragments at position 2 or above are also
            // removed in their own transaction.
            super.destroyItem(container, position, object);
            if (position >= 2) {
                FragmentTransaction destroyTrans = ((Fragment) object).getFragmentManager().beginTransaction();
                destroyTrans.remove((Fragment) object);
                destroyTrans.commit();
            }
        }

    }

}
