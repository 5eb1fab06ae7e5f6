/*
 * Hosts a two-page swipe pager on a user's exhibit screen, with a tab strip above it and a back
 * button that closes the page. Page 0 lists posts for the user id read from the launch request,
 * and page 1 is a MineTopicFragment that takes no user id. setupViews uses the views that
 * findViews assigns, so findViews must run first. The adapter reads userId when it builds page 0,
 * so setupViews sets userId before it attaches the adapter.
 */
package com.garvolio.oops.topic.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.viewpager.PagerSlidingTabStrip;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.mine.fragment.MyPostFragment;

/**
 * 个人展示界面的帖子和话题页面
 */
public class ExhibitPostAndTopicFragment extends BaseSwipeFragment {
    private View backView;
    private ExhibitPagerAdapter pagerAdapter;
    /**
     * Assigned in setupViews before the adapter exists, and read later by
     * ExhibitPagerAdapter.getItem when page 0 is first built.
     */
    private int userId;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_exhibit_postandtopic, container, false);
    }

    @Override
    public final void findViews() {

        tabStrip = (PagerSlidingTabStrip) findViewInFragment(R.id.tabs);
        viewPager = (ViewPager) findViewInFragment(R.id.viewPager);
        backView = findViewInFragment(R.id.back);
    }

    @Override
    public final void setupViews() {
        // 未传入uid时展示当前登录用户
        userId = delegate.getRequest().getIntExtra("uid", AccountManager.getInstance().getUid());
        // The child fragment manager makes the page fragments nested children of this fragment.
        pagerAdapter = new ExhibitPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The strip is bound after the adapter is set so it can read the adapter's page count and
        // titles.
        tabStrip.setViewPager(viewPager);
        // Passing false jumps straight to page 0 without a scroll animation.
        viewPager.setCurrentItem(0, false);
    }

    @Override
    public final void setListeners() {
        backView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExhibitPostAndTopicFragment.this.closePage();
            }
        }));
    }

    @Override
    public final void bindViews() {

    }

    /**
     * The page count is fixed at titles.length, which is 2. FragmentPagerAdapter calls getItem
     * only when a page's fragment is not already held by the manager, so each page takes userId as
     * it was at that moment.
     */
    final class ExhibitPagerAdapter extends FragmentPagerAdapter {
        private final String[] titles = new String[]{"", ""};
        private final int count = titles.length;

        public ExhibitPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 builds the post list for userId, and every other position builds the
            // topic list.
            return position == 0 ?
                    MyPostFragment.newInstance(userId) :
                    new MineTopicFragment();
        }

        @Override
        public int getCount() {

            return count;
        }
    }
}
