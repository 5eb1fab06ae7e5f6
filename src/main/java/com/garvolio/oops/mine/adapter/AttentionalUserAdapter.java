/*
 * List adapter with one view type: type 0 inflates the attentional_user row layout, without
 * attaching it, and wraps it in an AttentionalUserHolder.
 */
package com.garvolio.oops.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.oops.R;
import com.garvolio.oops.mine.holder.AttentionalUserHolder;

public final class AttentionalUserAdapter extends MultiTypeAdapter {

    public AttentionalUserAdapter(Context context) {
        super(context);
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        View itemView;
        // Any viewType other than 0 leaves viewHolder null, and that null is returned, so only
        // type-0 items get a holder.
        switch (viewType) {

            case 0:
                itemView = inflater.inflate(R.layout.attentional_user, parent, false);
                viewHolder = new AttentionalUserHolder(itemView);
                break;
        }
        return viewHolder;
    }

}
