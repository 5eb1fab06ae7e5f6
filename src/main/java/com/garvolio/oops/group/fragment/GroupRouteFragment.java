/*
 * Hosts a two-tab pager for one group, each page a GroupRouteSubPageFragment built from a TabInfo
 * id and the group id. The group id and accent color come from the request, and the color tints
 * the tab indicator and the selected tab text. An add button is shown only when the cached
 * itinerary status for the group is 0. Two EventBus receivers call notifyDataSetChanged, and
 * because getItemPosition returns POSITION_NONE, each call recreates every page.
 */
package com.garvolio.oops.group.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.group.model.GroupFaceBundle;

public class GroupRouteFragment extends BaseSwipeFragment {

    /**
     * Read from the request's "group_id", or -1 when absent; passed to each sub-page and compared
     * in emptyListener.
     */
    private int groupId;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Backs the pager: getCount is its length and position indexes it directly, so the two entries
     * give two pages.
     */
    private TabInfo[] tabs;
    private TabPagerAdapter pagerAdapter;
    private int groupColor;

    /**
     * The id becomes the first argument of GroupRouteSubPageFragment.newInstance, and the title is
     * returned by getPageTitle for its tab.
     */
    public static final class TabInfo {
        public int id;
        public String title;
        public TabInfo(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_group_route, container, false);
    }

    /**
     * Made visible in onLoadingShow only when the status is 0; its click handler is set in
     * onLoadingHide.
     */
    private View addRouteView;

    @Override
    public final void onLoadingStart() {
        addRouteView = findViewInFragment(R.id.addRoute);
        tabLayout = (TabLayout) findViewInFragment(R.id.tabs);
        viewPager = (ViewPager) findViewInFragment(R.id.viewPager);
    }

    @Override
    public final void onLoadingShow() {
        groupId = delegate.getRequest().getIntExtra("group_id", -1);

        tabs = new TabInfo[]{
                new TabInfo(0, "未来行程"),
                new TabInfo(1, "历史行程")
        };

        // Status 0 shows the add button and starts listening for event 30008.
        if (GroupPowerCache.getInstance().getItineraryStatus(groupId) == 0f) {
            EventBus.getInstance().register(30008, emptyListener);
            addRouteView.setVisibility(View.VISIBLE);
        }

        EventBus.getInstance().register(30003, colorChangeListener);
        // The child fragment manager makes the sub-pages children of this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Must follow setAdapter, because the tabs are created from the adapter's count and page
        // titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public final void bindViews() {
       // Without a request, the default color from R.color.oops_2 is used.
       if (delegate.getRequest() == null) {
           groupColor = getResources().getColor(R.color.oops_2);
       } else {
           delegate.getRequest().getExtras().setClassLoader(GroupFaceBundle.class.getClassLoader());
           groupColor = delegate.getRequest().getIntExtra("group_color", getResources().getColor(R.color.oops_2));
       }

        tabLayout.setSelectedTabIndicatorColor(groupColor);

        // Unselected tabs use R.color.oops_5 and the selected tab uses the group color.
        tabLayout.setTabTextColors(getResources().getColor(R.color.oops_5), groupColor);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(colorChangeListener);
        EventBus.getInstance().unregister(emptyListener);
    }

    @Override
    public final void onLoadingHide() {
        addRouteView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the create-post screen for this group.
                AppNavigator.openCreatePostForGroup(getActivity(), 115, groupId);
            }
        }));
    }

    final class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return GroupRouteSubPageFragment.newInstance(tabs[position].id, groupId);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position].title;
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        /**
         * POSITION_NONE makes ViewPager treat every page as removed on notifyDataSetChanged, so
         * both receivers refresh by destroying and recreating the sub-pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // A page is also removed from its own fragment manager when its position is no longer
            // below the current count.
            if (position >= getCount()) {
                FragmentTransaction fragmentTransaction = ((Fragment) object).getFragmentManager().beginTransaction();
                fragmentTransaction.remove((Fragment) object);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Reacts to any message delivered for event 30003 without checking msgType, and only rebuilds
     * the pages; groupColor and the tab colors are left as they were.
     */
    EventReceiver colorChangeListener = new EventReceiver() {
        @Override
        public int onEvent(int msgType, Object msg) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pagerAdapter.notifyDataSetChanged();
                }
            });
            return 0;
        }
    };

    /**
     * Rebuilds the pages when event 30008 carries this group's id, and stays registered until
     * onDestroy.
     */
    EventReceiver emptyListener = new EventReceiver() {
        @Override
        public int onEvent(int msgType, Object msg) {
            if (msgType == 30008) {
                if (msg instanceof Integer) {
                    if (getActivity() != null) {
                        int gid = (int) msg;
                        if (groupId == gid) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pagerAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
            return 0;
        }
    };
}
