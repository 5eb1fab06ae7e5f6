/*
 * Always adds a vote tab and its fragment class after the defaults. Because the topic tab has no
 * class, the vote tab lands at tab position 5 but at class position 4.
 */
package com.garvolio.oops.postandnews.tabs;

import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.evrorel.widget.IconTabLayout;
import com.garvolio.oops.R;
import com.garvolio.oops.postandnews.fragment.CreatePostSubVoteFragment;

import java.util.List;

public final class VoteTabProvider extends DefaultTabProvider {

    @Override
    public final List<IconTabLayout.Tab> createTabs(final IconTabLayout tabLayout) {

        List<IconTabLayout.Tab> tabs = super.createTabs(tabLayout);
        IconTabLayout.Tab voteTab = tabLayout.newTab().setIcon(R.drawable.typebar_vote_bg)
                    .setContentDescription("投票").setTag(CreatePostSubVoteFragment.class);
        tabs.add(voteTab);
        return tabs;
    }

    @Override
    public final List<Class<? extends BaseFragment>> collectFragmentClasses() {

        super.collectFragmentClasses();

        fragmentClasses.add(CreatePostSubVoteFragment.class);
        return fragmentClasses;
    }
}
