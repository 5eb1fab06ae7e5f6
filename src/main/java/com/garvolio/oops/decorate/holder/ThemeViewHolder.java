/*
 * Binds a DecorateShopItem to a theme cell of the shop home: name, package size text, cover, and a
 * VIP tag only for VIP-only themes. Unlike the theme shop row, it has no download control.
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
 * A theme cell of the shop home: cover, name, package size and, for VIP-only themes, the VIP tag.
 */
public final class ThemeViewHolder extends BaseViewHolder {

    private final SimpleDraweeView coverView;
    private final TextView nameView;
    private final TextView sizeView;
    private final SimpleDraweeView tagView;

    public ThemeViewHolder(View itemView) {
        super(itemView);
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.themeCover);
        nameView = (TextView) itemView.findViewById(R.id.themeName);
        sizeView = (TextView) itemView.findViewById(R.id.themeFileSize);
        tagView = (SimpleDraweeView) itemView.findViewById(R.id.themeTag);
    }

    @Override
    public void bindData(Object data, int position) {
        // Other data types are ignored, and the cell keeps the views of its previous item.
        if (!(data instanceof DecorateShopItem)) {
            return;
        }
        DecorateShopItem item = (DecorateShopItem) data;
        nameView.setText(item.name);
        sizeView.setText(item.size);
        ImageLoader.displayFileAuto(coverView, item.coverImagePath);
        // Hiding the tag in the else branch stops a recycled cell from keeping the tag of an
        // earlier VIP-only theme.
        if (item.isVipUseOnly()) {
            tagView.setVisibility(View.VISIBLE);
            ImageLoader.displayFileAuto(tagView, item.tagImagePath);
        } else {
            tagView.setVisibility(View.GONE);
        }
    }
}
