/*
 * Binds one of the user's own emoji packages to a list row: cover image, name, size, description,
 * type text and a download button. The holder remembers the bound package and its position and
 * hands both to the button. It registers itself as the button's click listener and also keeps the
 * EmojiPackageAdapter that created it.
 */
package com.garvolio.oops.emoji.holder;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.emoji.adapter.EmojiPackageAdapter;
import com.garvolio.oops.emoji.model.EmojiPackage;
import com.garvolio.oops.emoji.ui.EmojiDownloadButton;
import com.facebook.common.logging.FLog;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 我的表情包holder
 */
public final class EmojiMinePackageHolder extends BaseViewHolder implements EmojiDownloadButton.ButtonClickListener {
    private EmojiPackageAdapter adapter;
    private SimpleDraweeView cover;
    private TextView name;
    private TextView size;
    private TextView desc;
    private TextView type;
    private EmojiPackage pkg;
    private EmojiDownloadButton downloadButton;
    /**
     * Position passed to the most recent bindData call, stored together with pkg.
     */
    private int position;

    public EmojiMinePackageHolder(View itemView, EmojiPackageAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        cover = (SimpleDraweeView) itemView.findViewById(R.id.cover);
        name = (TextView) itemView.findViewById(R.id.name);
        size = (TextView) itemView.findViewById(R.id.size);
        desc = (TextView) itemView.findViewById(R.id.desc);
        type = (TextView) itemView.findViewById(R.id.type);
        downloadButton = (EmojiDownloadButton) itemView.findViewById(R.id.download);
    }

    @Override
    public void bindData(Object data, int position) {
        // Null or non-package data returns early and leaves the row as it was.
        if (data == null) return;
        if (data instanceof EmojiPackage) {
            this.position = position;
            pkg = (EmojiPackage) data;
            FLog.v("EmojiMineHolder", "onGetData: " + position + ", id: " + pkg.id);
            // A cover URL starting with "asset" is parsed into a Uri and set on the view directly,
            // while any other value is passed to ImageLoader.displayFile.
            if (pkg.coverUrl.startsWith("asset")) {
                Uri uri = Uri.parse(pkg.coverUrl);
                cover.setImageURI(uri);
            } else {
                ImageLoader.displayFile(cover, pkg.coverUrl);
            }
            name.setText(pkg.name);
            size.setText(pkg.size);
            desc.setText(pkg.desc);
            type.setText(pkg.getTypeStr());

            downloadButton.bind(pkg, position);
            // The listener is set again on every bind, right after the button is rebound to the
            // new package and position.
            downloadButton.setButtonClickListener(this);
        }
    }

}
