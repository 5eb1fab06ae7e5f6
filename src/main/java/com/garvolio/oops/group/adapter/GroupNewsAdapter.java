package com.garvolio.oops.group.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.oops.R;
import com.garvolio.oops.search.holder.PostViewHolder;

/**
 * A group's news posts as they come from the server: one row (type 0) per Post.
 */
public final class GroupNewsAdapter extends MultiTypeAdapter {

    public GroupNewsAdapter(Context context) {
        super(context);
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new PostViewHolder(inflater.inflate(R.layout.search_result_post_holder, parent, false));
    }
}
