/*
 * Always adds a route tab and its fragment class after the defaults. Because the topic tab has no
 * class, the route tab lands at tab position 5 but at class position 4.
 */
package com.garvolio.oops.postandnews.tabs;

import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.evrorel.widget.IconTabLayout;
import com.garvolio.oops.R;
import com.garvolio.oops.postandnews.fragment.CreatePostSubRouteFragment;

import java.util.List;

public final class RouteTabProvider extends DefaultTabProvider {
    @Override
    public final List<IconTabLayout.Tab> createTabs(final IconTabLayout tabLayout) {

        List<IconTabLayout.Tab> tabs = super.createTabs(tabLayout);
        IconTabLayout.Tab  routeTab = tabLayout.newTab().setIcon(R.drawable.typebar_schedule_bg)
                .setContentDescription("行程").setTag(CreatePostSubRouteFragment.class);
        tabs.add(routeTab);
        return tabs;

    }

    @Override
    public final List<Class<? extends BaseFragment>> collectFragmentClasses() {

        super.collectFragmentClasses();

        fragmentClasses.add(CreatePostSubRouteFragment.class);
        return fragmentClasses;
    }
}
