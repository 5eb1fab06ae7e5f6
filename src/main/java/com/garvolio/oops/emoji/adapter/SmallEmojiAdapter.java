/*
 * Shows small emoji from local drawable resources, one icon per row, using BaseEmojiAdapter's
 * recycling of rows and holders.
 */
package com.garvolio.oops.emoji.adapter;

import android.content.Context;
import android.view.View;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.oops.R;
import com.garvolio.oops.emoji.model.EmojiInfoWrapper;
import com.garvolio.oops.emoji.model.SmallEmojiInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 小表情Adapter
 */
public final class SmallEmojiAdapter extends BaseEmojiAdapter {
    public SmallEmojiAdapter(Context context, List<EmojiInfoWrapper> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.emoji_small;
    }

    @Override
    protected Object createHolder(View view) {
        EmojiIconHolder holder = new EmojiIconHolder();
        holder.icon = (SimpleDraweeView) view.findViewById(R.id.emojiIcon);
        return holder;
    }

    @Override
    protected void bindHolder(Object holder, int position) {
        EmojiIconHolder iconHolder = (EmojiIconHolder)holder;
        // Each wrapped emojiInfo in this adapter's list must be a SmallEmojiInfo, or this cast
        // throws ClassCastException.
        SmallEmojiInfo emojiInfo = (SmallEmojiInfo)((EmojiInfoWrapper) items.get(position)).emojiInfo;
        // The image comes from a resource id rather than a URL.
        ImageLoader.displayResource(iconHolder.icon, emojiInfo.resId);
    }
}
