/*
 * Describes a picker tab's paging: its item count, items per page, the resulting page count and
 * whether it is selected.
 */
package com.garvolio.oops.emoji.model;

public interface EmojiTab {

    int pageSize();

    int pageItemNum();

    int emojiPackageSize();

    boolean isSelected();
}
