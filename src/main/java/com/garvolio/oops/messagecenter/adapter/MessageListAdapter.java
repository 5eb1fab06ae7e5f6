/*
 * Adapter for the message box list, with a single view type. Every row inflates message_list_cell
 * and gets a MessageViewHolder, and binding hands the item at the position to that holder. The
 * item count is the size of the item list, which is 0 when the list is empty.
 */
package com.garvolio.oops.messagecenter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.messagecenter.holder.MessageViewHolder;

/**
 * 消息盒子的Adapter
 */
public final class MessageListAdapter extends BaseListAdapter {
    public MessageListAdapter(Context context) {
        super(context);
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so viewType is ignored.
        View view = inflater.inflate(R.layout.message_list_cell, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bindData(getItems().get(position), position);
    }

    @Override
    public final int getItemCount() {
        return getItems().size() == 0 ? 0 : getItems().size();
    }
}
