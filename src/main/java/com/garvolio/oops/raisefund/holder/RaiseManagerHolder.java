/*
 * Base row for the crowdfunding management list. It finds the content view once and hands each
 * RaiseFundInfo to it. RaiseFundOperHolder extends it to add operation controls.
 */
package com.garvolio.oops.raisefund.holder;

import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.raisefund.pojo.RaiseFundInfo;
import com.garvolio.oops.raisefund.ui.RaiseManagerContentView;

/**
 * 众筹管理列表项
 */
public class RaiseManagerHolder extends BaseViewHolder {
    private RaiseManagerContentView contentView;

    public RaiseManagerHolder(View itemView) {
        super(itemView);
        contentView = (RaiseManagerContentView) itemView.findViewById(R.id.item_content);
    }

    @Override
    public void bindData(Object data, int position) {
        // Null or other data types leave the content view unchanged.
        if (data == null || !(data instanceof RaiseFundInfo)) return;

        RaiseFundInfo info = (RaiseFundInfo) data;
        contentView.setData(info);
    }

}
