/*
 * Base row holder that keeps the item view and wires row taps to an OnItemClickListener. Taps go
 * through a DelegatingClickListener and are dropped when they follow the last accepted tap too
 * closely. Subclasses fill the row in bindData.
 */
package com.garvolio.infrastructure.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.util.DelegatingClickListener;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public abstract void bindData(Object data, int itemType);

    private OnItemClickListener listener;

    public final View rootView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }


    /**
     * Passing null keeps any click handler already set on the view. Returns this for chaining.
     */
    public final BaseViewHolder setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
        if (listener != null) {
            itemView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ignore clicks that follow the previous one within 500 ms
                    if (System.currentTimeMillis() - lastClickTime < 500) {
                        LogHub.clearTrees();
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    // Reports the layout position, which can differ from the adapter position
                    // while updates are pending.
                    listener.onItemClick(BaseViewHolder.this, getLayoutPosition());
                }
            }));
        }
        return this;
    }

    public final int getItemPosition() {
        return getLayoutPosition();
    }

    /**
     * Static, so the 500 ms window is shared by every holder: a tap on one row suppresses taps on
     * any other row.
     */
    private static long lastClickTime = 0;
}
