/*
 * Adapter over TypedItem entries in which each entry's stored type picks the view holder, and
 * binding hands the entry's data to that holder.
 */
package com.garvolio.infrastructure.ui.adapter;

import android.content.Context;

public abstract class MultiTypeAdapter extends BaseListAdapter<TypedItem> {


    public MultiTypeAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        TypedItem item = getItems().get(position);
        holder.bindData(item.getData(), position);
    }


    @Override
    public int getItemViewType(int position) {
        TypedItem item = getItems().get(position);
        // This value reaches createItemViewHolder, except that Integer.MAX_VALUE produces the
        // loading row instead.
        return item.getItemType();
    }


    @Override
    public int getItemCount() {
        // null item list is legal
        return getItems() == null ? 0 : getItems().size();
    }
}
