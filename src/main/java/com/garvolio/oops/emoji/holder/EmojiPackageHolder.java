/*
 * Binds an emoji package in the mixed list to a row with a cover, name, size, description, type
 * text and a download button. Unlike EmojiMinePackageHolder, it loads every cover through
 * displayFileAuto and sets no button click listener.
 */
package com.garvolio.oops.emoji.holder;

import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.emoji.model.EmojiPackage;
import com.garvolio.oops.emoji.ui.EmojiDownloadButton;
import com.facebook.common.logging.FLog;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 表情包holder
 */
public final class EmojiPackageHolder extends BaseViewHolder {
    private SimpleDraweeView cover;
    private TextView name;
    private TextView size;
    private TextView desc;
    private TextView type;
    /**
     * Public, so code that holds this holder can read the package last bound to it.
     */
    public EmojiPackage pkg;
    private EmojiDownloadButton downloadButton;

    public EmojiPackageHolder(View itemView) {
        super(itemView);
        cover = (SimpleDraweeView) itemView.findViewById(R.id.cover);
        name = (TextView) itemView.findViewById(R.id.name);
        size = (TextView) itemView.findViewById(R.id.size);
        desc = (TextView) itemView.findViewById(R.id.desc);
        type = (TextView) itemView.findViewById(R.id.type);
        downloadButton = (EmojiDownloadButton) itemView.findViewById(R.id.download);
    }

    @Override
    public void bindData(Object data, int position) {
        // Null and non-package data are ignored, so a reused row keeps its previous content.
        if (data == null) return;
        if (data instanceof EmojiPackage) {
            pkg = (EmojiPackage) data;
            FLog.v("EmojiItemHolder", "onGetData: " + position + ", id: " + pkg.id);

            ImageLoader.displayFileAuto(cover, pkg.coverUrl);
            name.setText(pkg.name);
            size.setText(pkg.size);
            desc.setText(pkg.desc);
            type.setText(pkg.getTypeStr());

            // The button is rebound on every call because the same button serves different
            // packages as rows are recycled.
            downloadButton.bind(pkg, position);
        }
    }

}
