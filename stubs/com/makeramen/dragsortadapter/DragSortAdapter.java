/*
 * Stand-in for the drag-to-reorder RecyclerView adapter of com.makeramen:dragsortadapter
 * (DragSortAdapter), which is not served here: only the members the app calls. A long press calls
 * ViewHolder.startDrag, which starts a platform drag of the row with the holder's shadow; while
 * the drag moves over the list, the row under the pointer trades places with the dragged one
 * through move(from, to), and the dragged row's id is getDraggingId() until the drop.
 */
package com.makeramen.dragsortadapter;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;

public abstract class DragSortAdapter<VH extends DragSortAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    public static final long NO_ID = RecyclerView.NO_ID;

    private final RecyclerView recyclerView;
    private long draggingId = NO_ID;

    public DragSortAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        setHasStableIds(true);
        recyclerView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return handleDrag(event);
            }
        });
    }

    /** The position of the item with this stable id. */
    public abstract int getPositionForId(long id);

    /** Moves the item at fromPosition to toPosition in the backing data. */
    public abstract boolean move(int fromPosition, int toPosition);

    /** The stable id of the item being dragged, or NO_ID. */
    public long getDraggingId() {
        return draggingId;
    }

    final void startDrag(ViewHolder holder, View.DragShadowBuilder shadow) {
        draggingId = holder.getItemId();
        notifyItemChanged(holder.getAdapterPosition());
        holder.itemView.startDrag(null, shadow, null, 0);
    }

    private boolean handleDrag(DragEvent event) {
        if (draggingId == NO_ID) {
            return false;
        }
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                View under = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (under != null) {
                    int to = recyclerView.getChildAdapterPosition(under);
                    int from = getPositionForId(draggingId);
                    if (to != RecyclerView.NO_POSITION && from != to && from >= 0 && from < getItemCount()
                            && move(from, to)) {
                        notifyItemMoved(from, to);
                    }
                }
                return true;
            case DragEvent.ACTION_DROP:
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                draggingId = NO_ID;
                notifyDataSetChanged();
                return true;
            default:
                return true;
        }
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {

        private final DragSortAdapter<?> adapter;

        public ViewHolder(DragSortAdapter<?> adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
        }

        /** Starts dragging this row, touched at its centre. */
        public final void startDrag() {
            Point touch = new Point(itemView.getWidth() / 2, itemView.getHeight() / 2);
            adapter.startDrag(this, getShadowBuilder(itemView, touch));
        }

        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            return new DragSortShadowBuilder(itemView, touchPoint);
        }
    }
}
