/*
 * Maps view type numbers to holders for a group's activity list. Only createItemViewHolder is
 * overridden, and the type number alone picks both the layout and the holder class.
 */
package com.garvolio.oops.group.fragment;

import android.content.Context;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.oops.R;
import com.garvolio.oops.common.LineHeightHolder;
import com.garvolio.oops.group.post.GoodsRaiseViewHolder;
import com.garvolio.oops.group.post.GroupActivityViewHolder;
import com.garvolio.oops.group.post.RaiseFundViewHolder;

/**
 * The activity results of the in-group search, typed by GroupActivityList.Model.newType: 100 a
 * raise fund, 500 goods, 999 a divider, every other type an activity card (2 an official one).
 */
final class GroupActivityAdapter extends MultiTypeAdapter {

    GroupActivityAdapter(Context context) {
        super(context);
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Unlisted types fall to the default branch, so a type such as 1 or 7 gets a normal
        // activity card rather than an error.
        switch (viewType) {
            case 100:
                return new RaiseFundViewHolder(inflater.inflate(R.layout.activity_raise_fund_item_layout, parent, false));
            case 500:
                return new GoodsRaiseViewHolder(inflater.inflate(R.layout.activity_goods_item_layout, parent, false));
            case 999:
                return new LineHeightHolder(inflater.inflate(R.layout.common_line_between_module, parent, false));
            default:
                GroupActivityViewHolder holder = new GroupActivityViewHolder(inflater.inflate(R.layout.group_activity_item_layout, parent, false));
                // Within the default branch only type 2 gets the official content type; for
                // example, 2 gives "official" and 3 gives "normal".
                holder.setContentType(viewType == 2 ? "official" : "normal");
                return holder;
        }
    }
}
