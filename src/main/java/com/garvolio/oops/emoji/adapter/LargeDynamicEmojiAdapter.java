/*
 * Shows large dynamic emoji through BaseEmojiAdapter's row recycling. Each row is an image loaded
 * from the emoji's picture URL, with an optional name caption under it. The showName flag given at
 * construction decides for every row whether that caption appears.
 */
package com.garvolio.oops.emoji.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garvolio.oops.R;
import com.garvolio.oops.emoji.holder.EmojiIconNameHolder;
import com.garvolio.oops.emoji.model.EmojiInfoWrapper;
import com.garvolio.oops.emoji.ui.EmojiImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 大动态表情Adapter
 */
public final class LargeDynamicEmojiAdapter extends BaseEmojiAdapter {
    /**
     * Fixed at construction and applied alike to every row.
     */
    private boolean showName;

    public LargeDynamicEmojiAdapter(Context context, List<EmojiInfoWrapper> items, boolean showName) {
        super(context, items);
        this.showName = showName;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.emoji_large_dynamic;
    }

    @Override
    protected Object createHolder(View view) {
        EmojiIconNameHolder holder = new EmojiIconNameHolder();
        holder.icon = (SimpleDraweeView) view.findViewById(R.id.emojiIcon);
        holder.name = (TextView) view.findViewById(R.id.emojiName);
        return holder;
    }

    @Override
    protected void bindHolder(Object holder, int position) {
        EmojiIconNameHolder iconNameHolder = (EmojiIconNameHolder)holder;
        // items is the list given to the constructor, so position indexes straight into it.
        EmojiInfoWrapper wrapper = (EmojiInfoWrapper) items.get(position);
        EmojiImageLoader.display(iconNameHolder.icon, wrapper.emojiInfo.picUrl);

        // Visibility is set in both branches because a recycled row may still show the state of
        // the item it held before.
        if (showName) {
            iconNameHolder.name.setVisibility(View.VISIBLE);
            iconNameHolder.name.setText(wrapper.emojiInfo.getName());
        } else {
            // GONE rather than INVISIBLE frees the space the caption would take.
            iconNameHolder.name.setVisibility(View.GONE);
        }
    }
}
