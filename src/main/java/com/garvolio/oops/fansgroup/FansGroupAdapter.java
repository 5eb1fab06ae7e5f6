/*
 * Turns each numeric view type into a row layout and its view holder for the fans group list. The
 * type codes are the first argument of the TypedItem rows that FansGroupListFragment builds: 0
 * ticker banner, 1 one of my groups, 2 recommended groups block, 3 join-group row, 4 recommended
 * stars block, 5 section title and 6 spacer divider. This class only creates holders; the inflater
 * it uses is inherited from MultiTypeAdapter.
 */
package com.garvolio.oops.fansgroup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.oops.R;
import com.garvolio.oops.fansgroup.viewholder.DividerViewHolder;
import com.garvolio.oops.fansgroup.viewholder.JoinGroupViewHolder;
import com.garvolio.oops.fansgroup.viewholder.MyGroupViewHolder;
import com.garvolio.oops.fansgroup.viewholder.RecommendGroupViewHolder;
import com.garvolio.oops.fansgroup.viewholder.RecommendStarViewHolder;
import com.garvolio.oops.fansgroup.viewholder.TickerViewHolder;
import com.garvolio.oops.fansgroup.viewholder.TitleViewHolder;

/**
 * Final, so these seven type codes are the whole set this list can render.
 */
public final class FansGroupAdapter extends MultiTypeAdapter {

    public FansGroupAdapter(Context app) {
        super(app);
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        View view = null;
        // Each layout is inflated with attachToRoot false so the RecyclerView attaches the row
        // itself; a viewType outside 0 to 6 matches no case, leaving viewHolder null, and that
        // null is returned.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.fansgroup_rv_ticker, parent, false);
                viewHolder = new TickerViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.fansgroup_rv_item_my_groups, parent, false);
                viewHolder = new MyGroupViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.fansgroup_rv_item_recommand_groups, parent, false);
                viewHolder = new RecommendGroupViewHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.fansgroup_rv_item_join_group, parent, false);
                viewHolder = new JoinGroupViewHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.fansgroup_rv_item_recommend_star, parent, false);
                viewHolder = new RecommendStarViewHolder(view);
                break;
            case 5:
                view = inflater.inflate(R.layout.fansgroup_rv_item_title, parent, false);
                viewHolder = new TitleViewHolder(view);
                break;
            case 6:
                view = inflater.inflate(R.layout.fansgroup_rv_item_title_divider, parent, false);
                viewHolder = new DividerViewHolder(view);
                break;
        }
        return viewHolder;
    }
}
