/*
 * Shows a symbol package's author row. The avatar, name and description views are looked up once
 * in the constructor and filled from an EmojiAuthor on each bind.
 */
package com.garvolio.oops.emoji.holder;

import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.emoji.model.EmojiAuthor;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 符号包的作者显示holder
 */
public final class EmojiAuthorHolder extends BaseViewHolder {
    private SimpleDraweeView avatar;
    private TextView nameView;
    private TextView descView;

    public EmojiAuthorHolder(View itemView) {
        super(itemView);
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.authorAvatar);
        nameView = (TextView) itemView.findViewById(R.id.authorName);
        descView = (TextView) itemView.findViewById(R.id.authorDesc);

    }

    @Override
    public void bindData(Object data, int position) {
        // Data of any other type is ignored, so the row keeps whatever it showed before.
        if (data instanceof EmojiAuthor) {
            final EmojiAuthor author = (EmojiAuthor) data;
            ImageLoader.displayFileAuto(avatar, author.logo);
            nameView.setText(author.name);
            descView.setText(author.desc);
        }
    }
}
