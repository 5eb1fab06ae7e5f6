/*
 * Builds the group route list's rows. View type 1 becomes a month date header and type 2 becomes
 * an itinerary item, each with its own layout.
 */
package com.garvolio.oops.group.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.oops.R;
import com.garvolio.oops.group.post.GroupItineraryViewHolder;
import com.garvolio.oops.group.post.GroupRouteMonthViewHolder;

public final class GroupRouteAdapter extends MultiTypeAdapter {

    public GroupRouteAdapter(Context context) {
        super(context);
        LogHub.uprootAll();
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;

        // Type 1 is the date header row and type 2 the itinerary row.
        switch (viewType) {
            case 1:
                holder = new GroupRouteMonthViewHolder(inflater.inflate(R.layout.group_route_item_date, parent, false));
                break;
            case 2:
                holder = new GroupItineraryViewHolder(inflater.inflate(R.layout.group_route_item, parent, false));
                break;
        }

        return holder;
    }
}
