/*
 * Builds square grid cells for a multi-type list. Each cell is inflated from one layout and sized
 * to the side length given at construction. It is then split into a cover area and a bottom info
 * bar, and wrapped in a holder chosen by the view type.
 */
package com.garvolio.oops.livehall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.oops.R;
import com.garvolio.oops.livehall.holder.LiveItemHolder;
import com.garvolio.oops.livehall.holder.LiveHolder;
import com.garvolio.oops.livehall.holder.RecordHolder;

public final class LiveItemAdapter extends MultiTypeAdapter{

    /**
     * Used as both the width and the height of every cell, and as the base for the info-bar
     * height.
     */
    private int itemSize;

    public LiveItemAdapter(Context context, int size) {
        super(context);
        this.itemSize = size;
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.live_item, parent, false);
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.width = itemSize;
        lp.height = itemSize;

        // view type 3 uses a thinner bottom info bar
        int h = itemSize / (viewType == 3 ? 8 : 5);

        // The cover takes whatever height the bar leaves. With itemSize 400, type 3 gets a 50 bar
        // and a 350 cover, while other types get an 80 bar and a 320 cover.
        View cover = itemView.findViewById(R.id.coverLayout);
        if (cover.getLayoutParams() != null) {
            cover.getLayoutParams().width = itemSize;
            cover.getLayoutParams().height = itemSize - h;
        }
        View footer = itemView.findViewById(R.id.layBottomInfo);
        if (footer.getLayoutParams() != null) {
            footer.getLayoutParams().width = itemSize;
            footer.getLayoutParams().height = h;
        }
        // Types 1 and 3 share the live holder and differ only in bar height, type 2 gets the
        // replay holder, and any other type returns null.
        LiveItemHolder holder = null;
        switch (viewType) {
            case 1:
            case 3:
                holder = new LiveHolder(itemView);
                break;
            case 2:
                holder = new RecordHolder(itemView);
                break;
            default:
                holder = null;
                break;
        }
        return holder;
    }
}
