/*
 * Generic ListView adapter base for chat-style message lists: it holds the item list, answers
 * count and item lookups, and recycles rows with view holders. Subclasses supply a ViewHolder from
 * createViewHolder, and getView keeps that holder as the row's tag and rebinds it on every call.
 * BaseCellHolder inflates the shared chat-cell layout and exposes its content child, so a message
 * holder only has to implement bind.
 */
package com.garvolio.oops.liveroom.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvolio.oops.R;

import java.util.List;

public abstract class BaseMessageAdapter<T> extends BaseAdapter{
    protected   Activity    activity;
    public      LayoutInflater      inflater;
    protected List<T> items;

    public BaseMessageAdapter(Activity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // A list that has not been set counts as empty, so the list view shows no rows.
        return this.items != null? this.items.size(): 0;
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions and a missing list yield null instead of throwing; getView hands
        // that null straight to bind.
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //复用convertView时需重绑定model，Holder的创建也放到convertView为空时
        ViewHolder<T> holder;
        if (convertView == null) {
            holder = createViewHolder(LayoutInflater.from(activity));
            convertView = holder.getView();
            // The holder rides on the row's tag so a recycled convertView can recover it in the
            // else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder<T>) convertView.getTag();
        }
        holder.bind(getItem(position));
        return convertView;
    }

    /**
     * Subclasses must override this, because getView calls getView on the result.
     */
    protected ViewHolder<T> createViewHolder(LayoutInflater from) {
        return null;
    }

    public final void setItems(List<T> messagelist) {
        // The caller's list is kept by reference, and the notification makes the list view query
        // count and rows again.
        this.items = messagelist;
        notifyDataSetChanged();
    }

    public interface ViewHolder<TD> {
        View getView();
        void bind(TD data);
    }
    public static abstract class BaseCellHolder<TD> implements  ViewHolder<TD>{
        protected View itemView;

        public BaseCellHolder(LayoutInflater inflater) {
            // Inflating with a null parent means no parent layout params are applied to the cell's
            // root view.
            itemView = inflater.inflate(R.layout.room_chat_cell, null);
        }

        protected final View getContentView() {
            return itemView == null ? null : itemView.findViewById(R.id.txt_chat_content);
        }

        @Override
        public View getView() {
            return itemView;
        }
    }
}
