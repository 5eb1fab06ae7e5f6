/*
 * Binds a ThemeItem to a row of the theme shop list: name, size text, cover, and a VIP tag only
 * for VIP-only themes. The whole item then goes to the ThemeDownloadLayout, which draws the
 * download or use control.
 */
package com.garvolio.oops.decorate.holder;

import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.decorate.model.ThemeItem;
import com.garvolio.oops.decorate.ui.ThemeDownloadLayout;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A theme of the theme shop list: cover, name, size, VIP tag, and the download/use control.
 */
public final class ThemeShopItemHolder extends BaseViewHolder {

    private final SimpleDraweeView coverView;
    private final TextView nameView;
    private final TextView sizeView;
    private final SimpleDraweeView tagView;
    private final ThemeDownloadLayout downloadLayout;

    public ThemeShopItemHolder(View itemView) {
        super(itemView);
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.themeCover);
        nameView = (TextView) itemView.findViewById(R.id.themeName);
        sizeView = (TextView) itemView.findViewById(R.id.themeFileSize);
        tagView = (SimpleDraweeView) itemView.findViewById(R.id.themeTag);
        downloadLayout = (ThemeDownloadLayout) itemView.findViewById(R.id.themeDownloadLayout);
    }

    @Override
    public void bindData(Object data, int position) {
        // Data that is not a ThemeItem is ignored, so every view of the row, the download control
        // included, keeps what it was last bound to.
        if (!(data instanceof ThemeItem)) {
            return;
        }
        ThemeItem item = (ThemeItem) data;
        nameView.setText(item.name);
        sizeView.setText(item.fileSize);
        ImageLoader.displayFileAuto(coverView, item.coverImageUrl);
        // Both branches are needed because rows are recycled. The tag must be shown again for a
        // VIP-only theme and hidden for any other theme.
        if (item.isVipUseOnly()) {
            tagView.setVisibility(View.VISIBLE);
            ImageLoader.displayFileAuto(tagView, item.tagImageUrl);
        } else {
            tagView.setVisibility(View.GONE);
        }
        // The download control is bound on every bind, so a recycled row's control is always
        // switched to this item.
        downloadLayout.bind(item);
    }
}
