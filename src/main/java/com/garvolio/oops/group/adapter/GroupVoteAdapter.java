package com.garvolio.oops.group.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.oops.R;
import com.garvolio.oops.common.LineHeightHolder;
import com.garvolio.oops.search.holder.PostViewHolder;

/**
 * A list of a group's posts as they come from the server (type 1 rows holding a Post), with
 * divider rows (type 3) between them.
 */
public final class GroupVoteAdapter extends MultiTypeAdapter {

    public GroupVoteAdapter(Context context) {
        super(context);
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 3) {
            return new LineHeightHolder(inflater.inflate(R.layout.common_line_between_module, parent, false));
        }
        return new PostViewHolder(inflater.inflate(R.layout.search_result_post_holder, parent, false));
    }
}
