/*
 * Shows a list of TypedItem entries as two kinds of row: type 0 inflates the add-photo slot as an
 * EmptyHolder, and type 1 inflates a photo cell as a VideoHolder. getItemViewType reads each
 * item's own type, and binding passes the item's wrapped data. Every element of getItems must
 * therefore be a TypedItem.
 */
package com.garvolio.oops.postandnews.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.oops.R;
import com.garvolio.oops.postandnews.viewholder.EmptyHolder;
import com.garvolio.oops.postandnews.viewholder.VideoHolder;

/**
 * 图片输入适配器
 */
public final class PhotoInputAdapter extends BaseListAdapter {
    /**
     * Unwraps the TypedItem, so the holder receives getData() rather than the wrapper.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((BaseViewHolder)viewHolder).bindData(((TypedItem)getItems().get(position)).getData(), position);
    }

    public PhotoInputAdapter(Context context) {
        super(context);
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View layout;
        BaseViewHolder viewHolder = null;

        LogHub.uprootAll();

        // Any view type other than 0 or 1 leaves viewHolder null.
        switch (viewType) {
            case 0:
                layout = inflater.inflate(R.layout.post_input_photo_add, parent, false);
                viewHolder = new EmptyHolder(layout);
                break;
            case 1:
                layout = inflater.inflate(R.layout.create_post_sub_photo_holder, parent, false);
                viewHolder = new VideoHolder(layout);
        }

        return viewHolder;
    }

    /**
     * A null list gives zero rows.
     */
    @Override
    public final int getItemCount() {
        int size = getItems() == null ? 0 : getItems().size();
        return size;
    }

    @Override
    public final int getItemViewType(int position) {
        TypedItem item = (TypedItem) getItems().get(position);
        return item.getItemType();
    }

}
