/*
 * Generic RecyclerView adapter that holds an in-memory item list, with helpers that change the
 * list and send matching change notices. onCreateViewHolder is final. View type Integer.MAX_VALUE
 * always yields a loading-footer holder, and other types go to the subclass's
 * createItemViewHolder. Any click listener set beforehand is attached to each new holder.
 */
package com.garvolio.infrastructure.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.oops.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<FT> extends RecyclerView.Adapter<BaseViewHolder> {

    protected List<FT>     items = new ArrayList<FT>();
    protected LayoutInflater inflater;
    private   OnItemClickListener itemClickListener;


    public BaseListAdapter(Context ctx) {
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Integer.MAX_VALUE is the reserved type for the loading row, so item types must not use
        // it.
        if (viewType == Integer.MAX_VALUE) {
            View itemRootView = inflater.inflate(R.layout.common_loading_more, parent, false);
            holder = new LoadingViewHolder(itemRootView);
        } else {
            holder = createItemViewHolder(parent, viewType);
        }
        // Holders created before setOnItemClickListener is called keep no listener.
        if (itemClickListener != null) {
            holder.setOnItemClickListener(itemClickListener);
        }
        return holder;
    }


    public abstract BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public final void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the list without notifying, so callers must refresh the adapter themselves.
     */
    public void setItems(List<FT> items) {
        this.items = items;
    }

    public final List<FT> getItems() {
        return items;
    }

    public final void addItems(List<FT> items) {
        int start = this.items.size();
        // Inserting at the old size appends, and the notice covers exactly the added range: 5
        // existing items plus 3 new ones notifies positions 5 to 7.
        this.items.addAll(start, items);
        notifyItemRangeInserted(start, items.size());
    }

    public final void addItem(FT item) {
        int start = this.items.size();
        this.items.add(item);
        notifyItemRangeInserted(start, 1);
    }

    public final void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }


    public final void clear() {
        // A null list, possible after setItems(null), is left alone.
        if (items != null) {
            int origSize = items.size();
            items.clear();
            notifyItemRangeRemoved(0, origSize);
        }
    }
}
