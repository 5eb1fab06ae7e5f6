/*
 * Replay cell: it binds the shared fields, shows the watch count, tints all icons one fixed colour
 * and keeps the Record for getRecord.
 */
package com.garvolio.oops.livehall.holder;

import android.view.View;

import com.garvolio.oops.R;
import com.garvolio.oops.livehall.model.Record;

/**
 * 直播录播holder
 */
public final class RecordHolder extends LiveItemHolder {

    private Record record;

    public final Record getRecord() {
        return record;
    }

    public RecordHolder(View view) {
        super(view);
        // The replay label is set once here, because bindData never changes the status view.
        status.setVisibility(View.VISIBLE);
        status.setText("回放");
    }

    @Override
    public final void bindData(Object object, int position) {
        super.bindData(object, position);
        if (info == null) {
            return ;
        }
        audience.setText(String.valueOf(info.watchUsers));
        if (object instanceof Record) {
            record = (Record) object;
        }
        tintIcons(itemView.getContext().getResources().getColor(R.color.fans_7));
    }


}
