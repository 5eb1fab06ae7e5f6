/*
 * Fills a headwear cell of the shop home from a DecorateShopItem: the name text, the cover image
 * and, only for VIP-only items, the tag image.
 */
package com.garvolio.oops.decorate.holder;

import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.decorate.model.DecorateShopItem;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A headwear cell of the shop home: cover, name and, for VIP-only items, the VIP tag.
 */
public final class HeadwearViewHolder extends BaseViewHolder {

    private final SimpleDraweeView coverView;
    private final TextView nameView;
    private final SimpleDraweeView tagView;

    public HeadwearViewHolder(View itemView) {
        super(itemView);
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.headwearCover);
        nameView = (TextView) itemView.findViewById(R.id.headwearName);
        tagView = (SimpleDraweeView) itemView.findViewById(R.id.headwearTag);
    }

    @Override
    public void bindData(Object data, int position) {
        // Any other data type leaves the cell as it was, so a recycled cell would keep the views
        // of the item it last showed.
        if (!(data instanceof DecorateShopItem)) {
            return;
        }
        DecorateShopItem item = (DecorateShopItem) data;
        nameView.setText(item.name);
        ImageLoader.displayFileAuto(coverView, item.coverImagePath);
        // The else branch hides the tag because holders are reused. Without it, a cell recycled
        // from a VIP item would keep showing the tag for an item that is not VIP-only.
        if (item.isVipUseOnly()) {
            tagView.setVisibility(View.VISIBLE);
            ImageLoader.displayFileAuto(tagView, item.tagImagePath);
        } else {
            tagView.setVisibility(View.GONE);
        }
    }
}
