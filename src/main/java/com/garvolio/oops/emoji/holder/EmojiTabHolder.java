/*
 * Draws one tab of the emoji panel, using a fixed drawable for the small emoji tab or the package
 * icon for a large dynamic tab. The background color depends on whether the tab is selected.
 */
package com.garvolio.oops.emoji.holder;

import android.view.View;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.emoji.model.EmojiTab;
import com.garvolio.oops.emoji.model.LargeDynamicEmojiTab;
import com.garvolio.oops.emoji.model.SmallEmojiTab;
import com.garvolio.oops.emoji.ui.EmojiImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

public final class EmojiTabHolder extends BaseViewHolder {

    private SimpleDraweeView icon;

    public EmojiTabHolder(View itemView) {
        super(itemView);
        icon = (SimpleDraweeView) itemView.findViewById(R.id.emojiTabItem);
    }

    @Override
    public void bindData(Object data, int position) {
        if (data != null) {
            if (data instanceof SmallEmojiTab) {
                ImageLoader.displayResource(icon, R.drawable.emoji_input_panel_tab_one);
            } else if (data instanceof LargeDynamicEmojiTab) {
                LargeDynamicEmojiTab tab = (LargeDynamicEmojiTab) data;
                EmojiImageLoader.display(icon, tab.emojiPackageIcon);
            }

            // Runs for any non-null data, so data must be an EmojiTab, and the selected state
            // picks between the two background colors.
            itemView.setBackgroundResource(((EmojiTab) data).isSelected() ? R.color.oops_7 : R.color.oops_6);
        }
    }
}
