/*
 * Every cell, whatever its view type, is inflated from the star layout and bound through a group
 * holder, which shows one group and lets the user join it.
 */
package com.garvolio.oops.livehall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.oops.R;
import com.garvolio.oops.livehall.holder.GroupHolder;

public final class LiveStarAdapter extends MultiTypeAdapter {

    public LiveStarAdapter(Context context) {
        super(context);
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.livehall_star_layout, parent, false);
        return new GroupHolder(view);
    }
}
