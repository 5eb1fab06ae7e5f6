/*
 * A tab for a large-emoji package that also carries an icon; it pages with
 * EmojiGridConfig.pageColumns items each.
 */
package com.garvolio.oops.emoji.model;

import com.garvolio.oops.emoji.EmojiGridConfig;

public class LargeDynamicEmojiTab extends EmojiTabInfo {

    public String emojiPackageIcon;

    /**
     * Rounds up: with 10 emoji and 4 per page, 10/4 = 2 plus 1 for the remainder gives 3 pages.
     * Zero emoji give zero pages.
     */
    @Override
    public int pageSize() {
        return emojiPackageSize/pageItemNum() +
                (emojiPackageSize%pageItemNum()== 0 ? 0 : 1);
    }

    @Override
    public int pageItemNum() {
        return EmojiGridConfig.pageColumns;
    }

    @Override
    public int emojiPackageSize() {
        return emojiPackageSize;
    }

    @Override
    public boolean isSelected() {
        return isTabSelected;
    }
}
