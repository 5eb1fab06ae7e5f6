/*
 * Supplies view holders for a bill picture list: view type 0 inflates the add-photo tile, and view
 * type 1 inflates a photo tile with a delete icon.
 */
package com.garvolio.oops.raisefund.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.oops.R;
import com.garvolio.oops.raisefund.holder.BillPhotoAddViewHolder;
import com.garvolio.oops.raisefund.holder.BillPhotoViewHolder;

public final class RaiseFundAdapter extends MultiTypeAdapter {

    public RaiseFundAdapter(Context context) {
        super(context);
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        LogHub.uprootAll();
        // A view type other than 0 or 1 matches no case, and holder is returned as null.
        switch (viewType) {
            case 0:
                // Inflating with attachToRoot false keeps the parent's layout params but leaves
                // attaching the view to the list.
                View addPhotoHolder = inflater.inflate(R.layout.raise_bill_photo_add, parent, false);
                holder = new BillPhotoAddViewHolder(addPhotoHolder);
                break;
            case 1:
                View photoHolder = inflater.inflate(R.layout.bill_sub_photo_holder, parent, false);
                holder = new BillPhotoViewHolder(photoHolder);
                break;
        }
        return holder;
    }
}
