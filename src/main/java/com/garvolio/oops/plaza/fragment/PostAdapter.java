/*
 * Creates the row views for the hot-post list from the view type: type 0 gets a post row built
 * from the search-result post layout.
 */
package com.garvolio.oops.plaza.fragment;

import android.app.Activity;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.oops.R;
import com.garvolio.oops.plaza.holder.SpaceViewHolder;
import com.garvolio.oops.search.holder.PostViewHolder;

/**
 * Rows of the hot-post list: type 0 a post, type 1 the spacer between two posts.
 */
final class PostAdapter extends MultiTypeAdapter {
    private final HotPostFragment fragment;

    PostAdapter(HotPostFragment fragment, Activity activity) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new PostViewHolder(inflater.inflate(R.layout.search_result_post_holder, parent, false));
        }
        // Every viewType other than 0 ends here as a blank spacer, so a new row type must be
        // handled above before the list uses it.
        return new SpaceViewHolder(inflater.inflate(R.layout.plaza_hot_post_spacer, parent, false));
    }
}
