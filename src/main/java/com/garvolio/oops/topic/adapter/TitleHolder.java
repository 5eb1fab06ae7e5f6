/*
 * Shows a section title row: the constructor looks up the R.id.title text view once, and bindData
 * writes the model into it only when the model is a String.
 */
package com.garvolio.oops.topic.adapter;

import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;

/**
 *
 *  标题
 *
 */
public final class TitleHolder extends BaseViewHolder {

    private TextView titleView;

    public TitleHolder(View view) {
        super(view);
        this.titleView = (TextView) view.findViewById(R.id.title);
    }

    @Override
    public final void bindData(Object model, int position) {
        // Any other model type, including null, leaves the previous text in place, which matters
        // when the holder is recycled for another row.
        if (model instanceof String) {
            titleView.setText(model.toString());
        }
    }
}
