/*
 * Backs a drag-to-reorder list of group cards through the DragSortAdapter library. The adapter
 * keeps the very list it was given and reorders it in place in move(). Stable ids come from each
 * card's gid, and getPositionForId maps them back to positions, so the library can follow a
 * dragged row across moves. While binding, the row whose gid equals the current dragging id is
 * hidden.
 */
package com.garvolio.oops.dynamic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.oops.R;
import com.garvolio.oops.dynamic.holder.GroupCardHolder;
import com.garvolio.oops.dynamic.pojo.GroupCardGet;
import com.makeramen.dragsortadapter.DragSortAdapter;

import java.util.List;

public final class GroupCardOrderAdapter extends DragSortAdapter<GroupCardHolder> {

    /**
     * This is the same list object the constructor received. Moves therefore change the caller's
     * list, which CardOrderManagerFragment reads when saving.
     */
    public List<GroupCardGet.GroupCardGetItem> cards;

    public GroupCardOrderAdapter(RecyclerView recyclerView, List<GroupCardGet.GroupCardGetItem> data) {
        super(recyclerView);
        this.cards = data;
    }

    // drag and drop adapter methods
    @Override
    public final boolean move(int from, int to) {
        new StringBuilder("drag fromPositon --").append(from).append(";toPosition = ").append(to);
        LogHub.i();
        // Remove-then-insert shifts the rows in between. For example, [A,B,C,D] with move(0,2)
        // becomes [B,C,A,D].
        GroupCardGet.GroupCardGetItem item = cards.remove(from);
        cards.add(to, item);
        return true;
    }

    @Override
    public final long getItemId(int position) {
        new StringBuilder("drag mData.get(position).hashCode() =").append(cards.get(position).gid);
        LogHub.i();
        // gid doubles as the stable id, so gids must be unique for getPositionForId to find the
        // right row.
        return cards.get(position).gid;
    }

    @Override
    public final int getPositionForId(long id) {
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).gid == id) {
                return i;
            }
        }
        // When no card has this gid, -1 is returned.
        return -1;
    }

    @Override
    public final int getItemCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public final GroupCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.dynamic_card_order_manager_holder, parent, false);
        GroupCardHolder c = new GroupCardHolder(this, v);
        return c;
    }

    @Override
    public final void onBindViewHolder(GroupCardHolder viewHolder, int position) {
        new StringBuilder("drag itemId --").append(position).append(";getDraggingId() = ").append(getDraggingId());
        LogHub.i();
        GroupCardGet.GroupCardGetItem groupCardGetItem = cards.get(position);
        viewHolder.bind(groupCardGetItem);
        // The card being dragged keeps its slot but is made invisible, and every other row is
        // shown.
        viewHolder.rootView.setVisibility(getDraggingId() == groupCardGetItem.gid ? View.INVISIBLE : View.VISIBLE);

        viewHolder.rootView.postInvalidate();
    }
}
