/*
 * Lists items in a RecyclerView with a single view type. Every row inflates
 * common_activity_item_layout into an ActivityHolder, which receives the list element and its
 * position.
 */
package com.garvolio.oops.postandnews.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.postandnews.viewholder.ActivityHolder;

/**
 * 通用活动项列表适配器
 */
public final class CommonItemAdapter extends BaseListAdapter {
    /**
     * Unlike the TypedItem adapters, this passes the list element itself to bindData without
     * unwrapping it.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((BaseViewHolder) viewHolder).bindData(getItems().get(position), position);
    }

    public CommonItemAdapter(Context context) {
        super(context);
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.common_activity_item_layout, parent, false);
        return new ActivityHolder(layout);
    }

    /**
     * A null list counts as zero rows.
     */
    @Override
    public final int getItemCount() {
        return getItems() == null ? 0 : getItems().size();
    }
}
