/*
 * An adapter in which every row is a GroupItineraryViewHolder inflated from group_route_item,
 * without being attached to the parent.
 */
package com.garvolio.oops.group.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.oops.R;
import com.garvolio.oops.group.post.GroupItineraryViewHolder;

/**
 * A flat list of itineraries (type 3 rows), without the month rows of GroupRouteAdapter.
 */
public final class ItineraryAdapter extends MultiTypeAdapter {

    public ItineraryAdapter(Context context) {
        super(context);
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // viewType is not read, so every type the items report, not only 3, gets an itinerary row.
        return new GroupItineraryViewHolder(inflater.inflate(R.layout.group_route_item, parent, false));
    }
}
