/*
 * Lists music search results as TrackHolder rows inflated from search_add_music_holder, using one
 * view type for all rows. Each list element is a TypedItem, and its wrapped data, not the wrapper,
 * is bound together with its position.
 */
package com.garvolio.oops.postandnews.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.oops.R;
import com.garvolio.oops.postandnews.viewholder.TrackHolder;

public final class SearchMusicAdapter extends BaseListAdapter {
    /**
     * Every element must be a TypedItem, or the cast fails.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((BaseViewHolder)viewHolder).bindData(((TypedItem)getItems().get(position)).getData(), position);
    }

    public SearchMusicAdapter(Context context) {
        super(context);
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.search_add_music_holder, parent, false);
        return new TrackHolder(layout);
    }

    /**
     * A null list counts as zero rows.
     */
    @Override
    public final int getItemCount() {
        return getItems() == null ? 0 : getItems().size();
    }
}
