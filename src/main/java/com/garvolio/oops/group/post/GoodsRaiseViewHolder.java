/*
 * Binds a GoodsListItem into the row's GoodsItemContentView and opens the group goods detail
 * screen when that view is tapped. bindData stores the item's goods id, and onClick reads it
 * later, so a tap before any successful bind navigates with the default id of zero.
 */
package com.garvolio.oops.group.post;

import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.goods.model.GoodsListItem;
import com.garvolio.oops.goods.ui.GoodsItemContentView;

/**
 * 组内商品ViewHolder
 *
 */
public final class GoodsRaiseViewHolder extends BaseViewHolder implements View.OnClickListener{


    private int goodsId;
    protected GoodsItemContentView contentView;
    protected int uid;

    public GoodsRaiseViewHolder(View itemView) {
        super(itemView);
        this.contentView = (GoodsItemContentView)itemView.findViewById(R.id.raise_container);
        // Taps reach this holder's onClick through DelegatingClickListener, and onClick matches
        // them by the raise_container id.
        this.contentView.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public final void bindData(Object data, int position) {
        // Null or non-GoodsListItem data returns early and keeps the previous binding, including
        // goodsId.
        if(data == null || !(data instanceof GoodsListItem))
        {
            return;
        }
        final GoodsListItem raiseFund = (GoodsListItem)data;
        this.uid = raiseFund.uid;
        this.goodsId = raiseFund.goodsId;
        this.contentView.bindData(raiseFund);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId())
        {
            case R.id.raise_container:
                AppNavigator.openGroupGoodsDetail(this.itemView.getContext(), this.goodsId);
                break;
        }
    }
}
