/*
 * A tab for a small-emoji package, paged with EmojiGridConfig.emojiPerPage items per page.
 */
package com.garvolio.oops.emoji.model;

import com.garvolio.oops.emoji.EmojiGridConfig;

public class SmallEmojiTab extends EmojiTabInfo  {

    /**
     * Rounds up: 45 emoji at 20 per page gives 2 full pages plus 1 partial page, so 3. An exact
     * multiple adds no extra page.
     */
    @Override
    public int pageSize() {
        return  emojiPackageSize/pageItemNum() +
                (emojiPackageSize%pageItemNum()== 0 ? 0 : 1);
    }

    @Override
    public int pageItemNum() {
        return EmojiGridConfig.emojiPerPage;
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
