/*
 * Adds poster, route and vote tabs to the defaults, each only when the post given through setPost
 * holds one with a positive id. Both methods test the same three conditions in the same order, so
 * the extra tabs and extra classes appear in matching order after the defaults. For a post with
 * only a vote, for example, one vote tab and one vote class are added.
 */
package com.garvolio.oops.postandnews.tabs;

import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.evrorel.widget.IconTabLayout;
import com.garvolio.oops.R;
import com.garvolio.oops.postandnews.fragment.CreatePostSubPosterFragment;
import com.garvolio.oops.postandnews.fragment.CreatePostSubRouteFragment;
import com.garvolio.oops.postandnews.fragment.CreatePostSubVoteFragment;
import com.garvolio.oops.postandnews.pojo.Post;

import java.util.List;

public final class PostAwareTabProvider extends DefaultTabProvider {

    private Post post;

    /**
     * createTabs reads this post without a null check, so it must be set before createTabs is
     * called.
     */
    public final void setPost(final Post post) {
        this.post = post;
    }

    @Override
    public final List<IconTabLayout.Tab> createTabs(final IconTabLayout tabLayout) {

        List<IconTabLayout.Tab> tabs = super.createTabs(tabLayout);


        // A poster counts only when it is present with poster_id above zero; the itinerary and
        // vote checks below follow the same rule.
        if (post.poster != null && post.poster.poster_id>0) {
            IconTabLayout.Tab posterTab = tabLayout.newTab().setIcon(R.drawable.typebar_poster_bg)
                    .setContentDescription("海报").setTag(CreatePostSubPosterFragment.class);
            tabs.add(posterTab);

        }
        if (post.itinerary != null&&post.itinerary.getItinerary_id()>0) {
            IconTabLayout.Tab  routeTab = tabLayout.newTab().setIcon(R.drawable.typebar_schedule_bg)
                    .setContentDescription("行程").setTag(CreatePostSubRouteFragment.class);
            tabs.add(routeTab);

        }
        if (post.vote != null&&post.vote.vote_id>0) {
            IconTabLayout.Tab voteTab = tabLayout.newTab().setIcon(R.drawable.typebar_vote_bg)
                    .setContentDescription("投票").setTag(CreatePostSubVoteFragment.class);
            tabs.add(voteTab);
        }


        return tabs;
    }

    @Override
    public final List<Class<? extends BaseFragment>> collectFragmentClasses() {
        // Fills in the four default classes before the optional ones.
        super.collectFragmentClasses();
        // With no post set, only the four default classes are returned.
        if (post != null) {
            if (post.poster != null&&post.poster.poster_id>0) {

                fragmentClasses.add(CreatePostSubPosterFragment.class);

            }
            if (post.itinerary != null&&post.itinerary.getItinerary_id()>0) {

                fragmentClasses.add(CreatePostSubRouteFragment.class);

            }
            if (post.vote != null&&post.vote.vote_id>0) {
                fragmentClasses.add(CreatePostSubVoteFragment.class);
            }
        }

        return fragmentClasses;
    }

}
