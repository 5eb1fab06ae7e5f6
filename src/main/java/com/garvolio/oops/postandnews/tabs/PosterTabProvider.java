/*
 * Always adds a poster tab and its fragment class after the defaults. Because the topic tab has no
 * class, the poster tab lands at tab position 5 but at class position 4.
 */
package com.garvolio.oops.postandnews.tabs;

import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.evrorel.widget.IconTabLayout;
import com.garvolio.oops.R;
import com.garvolio.oops.postandnews.fragment.CreatePostSubPosterFragment;

import java.util.List;

public final class PosterTabProvider extends DefaultTabProvider {

    @Override
    public final List<IconTabLayout.Tab> createTabs(final IconTabLayout tabLayout) {

        List<IconTabLayout.Tab> tabs = super.createTabs(tabLayout);
        IconTabLayout.Tab posterTab = tabLayout.newTab().setIcon(R.drawable.typebar_poster_bg)
                .setContentDescription("海报").setTag(CreatePostSubPosterFragment.class);
        tabs.add(posterTab);
        return tabs;
    }

    @Override
    public final List<Class<? extends BaseFragment>> collectFragmentClasses() {

        super.collectFragmentClasses();

        fragmentClasses.add(CreatePostSubPosterFragment.class);
        return fragmentClasses;
    }
}
