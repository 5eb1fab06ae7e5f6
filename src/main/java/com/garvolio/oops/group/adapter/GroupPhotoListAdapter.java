/*
 * Builds the group photo list's rows. View type 1 becomes the "add photo" entry with its own
 * layout. Any other type becomes an ordinary photo cell, so a type the switch doesn't name still
 * gets a holder.
 */
package com.garvolio.oops.group.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.oops.R;
import com.garvolio.oops.group.post.GroupAddPhotoViewHolder;
import com.garvolio.oops.group.post.GroupPhotoViewHolder;

public final class GroupPhotoListAdapter extends MultiTypeAdapter {

    public GroupPhotoListAdapter(Context context) {
        super(context);
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;

        switch (viewType) {
            case 1:
                // "add photo" entry
                holder = new GroupAddPhotoViewHolder(inflater.inflate(R.layout.layout_group_add_photo, parent, false));
                break;
            // The default branch catches every type except 1, including 0 and any unexpected
            // value, so holder is always assigned here.
            default:
                holder = new GroupPhotoViewHolder(inflater.inflate(R.layout.list_group_photo_item, parent, false));
                break;
        }

        return holder;
    }
}
