/*
 * Makes the whole row an add-photos button. bindData keeps the GroupAddPhotoItem, and a tap opens
 * photo creation for that item's groupId.
 */
package com.garvolio.oops.group.post;

import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.group.model.GroupAddPhotoItem;

/**
 * 添加相册项
 */
public final class GroupAddPhotoViewHolder extends BaseViewHolder implements View.OnClickListener {

    private GroupAddPhotoItem item;

    public GroupAddPhotoViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public final void bindData(Object data, int position) {
        // Other data types are ignored and leave any earlier item in place.
        if (data instanceof GroupAddPhotoItem) {
            this.item = (GroupAddPhotoItem) data;
        }
    }

    @Override
    public final void onClick(View v) {
        // Until an item has been bound, taps do nothing.
        if (this.item != null) {
            AppNavigator.openCreatePhotos(this.itemView.getContext(), this.item.groupId);
        }
    }
}
