/*
 * Builds the group video list's rows. View type 0 becomes a video card and type 1 a thin divider
 * line that reuses the post feed's top-line layout.
 */
package com.garvolio.oops.group.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.oops.R;
import com.garvolio.oops.common.LineHeightHolder;
import com.garvolio.oops.group.post.GroupVideoHolder;

public final class GroupVideoAdapter extends MultiTypeAdapter {

    public GroupVideoAdapter(Context context) {
        super(context);
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // Type 1 uses the same group_post_top_line layout and LineHeightHolder as the post feed's
        // divider.
        switch (viewType) {
            case 0:
                holder = new GroupVideoHolder(inflater.inflate(R.layout.group_video_layout, parent, false));
                break;
            case 1:
                holder = new LineHeightHolder(inflater.inflate(R.layout.group_post_top_line, parent, false));
                break;
        }
        return holder;
    }
}
