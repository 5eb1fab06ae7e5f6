/*
 * Binds a list of strings to text rows inflated from item_popup_list and forwards row clicks to a
 * single OnPopupItemClickListener. The listener is not told which row was clicked. PopupListHelper
 * supplies the titles and the listener before attaching the adapter to its RecyclerView.
 */
package com.garvolio.infrastructure.ui.widget.popup;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;

import java.util.List;

public final class PopupListAdapter extends RecyclerView.Adapter<PopupListAdapter.ItemHolder> {

    private List<String> items;

    private View anchorView;
    private int selectedPosition;

    OnPopupItemClickListener listener;

    public PopupListAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_popup_list, parent, false);
        ItemHolder holder = new ItemHolder(itemView);

        // The title view is looked up once and kept in the holder, so binding only has to set the
        // text.
        holder.titleView = (TextView) itemView.findViewById(R.id.tv_popup);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        holder.titleView.setText(items.get(position));

        // The listener is read at bind time: rows bound while it is null get no new click handler,
        // and setting it later affects only rows bound afterwards.
        if (listener != null) {
            holder.itemView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick();
                }
            }));
        }
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor is kept by reference and must be non-null.
        return items.size();
    }

    public void setOnItemClickListener(OnPopupItemClickListener listener) {
        this.listener = listener;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void reset() {
        selectedPosition = 0;
    }

    public interface OnPopupItemClickListener {
        void onItemClick();
    }

    public static final class ItemHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
