/*
 * Backs a list with a database Cursor instead of the item list, so item counts, ids and binding
 * all read the cursor. A DataSetObserver registered on the cursor flips dataValid and refreshes
 * the whole list when the cursor changes or is invalidated. Subclasses fill rows through
 * bindCursor, which runs only after the cursor has been moved to that row.
 */
package com.garvolio.infrastructure.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

public abstract class BaseCursorAdapter<VH extends BaseViewHolder> extends BaseListAdapter<BaseViewHolder> {

    private boolean  dataValid;
    private int      idColumnIndex;
    private Cursor   cursor;
    private DataSetObserver cursorObserver;


    public BaseCursorAdapter(Context ctx, Cursor c) {
        super(ctx);
        cursor = c;
        dataValid = c != null;
        // The "_id" column index is looked up once, and getItemId reads that column for every row.
        idColumnIndex = dataValid ? cursor.getColumnIndex("_id") : -1;
        cursorObserver = new CursorObserver();
        if (cursor != null) {
            cursor.registerDataSetObserver(cursorObserver);
        }
    }


    @Override
    public int getItemCount() {
        // An invalid or absent cursor shows as an empty list rather than failing.
        if (dataValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when the cursor cannot reach the position.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(idColumnIndex);
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Unlike counting, binding throws when the cursor is invalid or the position can't be
        // reached.
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        bindCursor(holder, cursor, position);
    }


    @Override
    public int getItemViewType(int position) {
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        // Every cursor row uses view type 0.
        return 0;
    }


    public abstract <VH extends BaseViewHolder> void bindCursor(VH holder, Cursor cursor, int position);


    public final void closeCursor() {
        // Does nothing when no cursor was given.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Being an inner class, it writes the enclosing adapter's dataValid and notifies that adapter
     * directly.
     */
    private final class CursorObserver extends DataSetObserver {
        @Override
        public final void onChanged() {
            super.onChanged();
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public final void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }
}
