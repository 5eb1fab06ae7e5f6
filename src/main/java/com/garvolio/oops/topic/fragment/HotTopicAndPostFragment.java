/*
 * Discovery screen that pairs a hot-topic list (page 0) with a hot-post list (page 1) in a
 * ViewPager controlled by a TabLayout. setupViews adds two tabs first, and the adapter's page
 * count comes from tabLayout.getTabCount(), so a tab added there also adds a page that getItem
 * must handle. The sync goes both ways: a swipe selects the matching tab through
 * TabLayoutOnPageChangeListener, and selecting a tab moves the pager and reports an event for that
 * position. The left image closes the page through onClick.
 */
package com.garvolio.oops.topic.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.plaza.fragment.HotPostFragment;
import com.garvolio.oops.stat.EventReporter;

/**
 * 话题发现tab页-广场的热议话题和热帖的界面
 */
public class HotTopicAndPostFragment extends BaseSwipeFragment implements View.OnClickListener {

    private ImageView leftImg;
    private HotTopicPagerAdapter pagerAdapter;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.hot_topic_and_post_fragment, container, false);
        return view;
    }

    @Override
    public final void findViews() {
        leftImg = (ImageView) findViewInFragment(R.id.leftImg);
        tabLayout = (TabLayout) findViewInFragment(R.id.tab_topic_post);
        viewPager = (ViewPager) findViewInFragment(R.id.view_pager);

    }

    @Override
    public final void setupViews() {
        // The tabs must exist before the adapter is built, because its page count is read from the
        // tab count (2 here).
        tabLayout.addTab(tabLayout.newTab().setText(""));
        tabLayout.addTab(tabLayout.newTab().setText(""));
        // 0 is TabLayout.GRAVITY_FILL, which spreads the tabs across the available width.
        tabLayout.setTabGravity(0);
        pagerAdapter = new HotTopicPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // This covers the pager-to-tab direction, and the listener below covers the tab-to-pager
        // direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // When the selection came from a swipe, the pager is already at this position, so
                // the call leaves it in place.
                viewPager.setCurrentItem(tab.getPosition());
                int position = tab.getPosition();
                (new Object[1])[0] = String.valueOf(position);
                LogHub.d();
                // Positions 1 and 0 each report an event, and other positions report nothing.
                if (position == 1) {
                    EventReporter.reportEvent("", "");
                } else if (position == 0) {
                    EventReporter.reportEvent("", "");
                }
            }
        });


    }

    @Override
    public final void setListeners() {
        leftImg.setOnClickListener(this);

    }

    @Override
    public final void bindViews() {

    }

    @Override
    public void onClick(View v) {
        // Only leftImg is handled, and it is the only view given this listener in setListeners.
        switch (v.getId()) {
            case R.id.leftImg:
                closePage();
                break;
        }
    }

    private final class HotTopicPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fixed at construction from the tab count passed in.
         */
        int pageCount;

        public HotTopicPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {

            // Positions other than 0 and 1 return null, and with a page count of 2 the pager never
            // asks for them.
            BaseFragment fragment = null;
            if (position == 0)
                fragment = new HotTopicFragment();
            else if (position == 1)
                fragment = new HotPostFragment();

            return fragment;
        }
    }
}
