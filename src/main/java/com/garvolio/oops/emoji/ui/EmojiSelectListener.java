package com.garvolio.oops.emoji.ui;

import com.garvolio.oops.emoji.model.EmojiInfoWrapper;

/**
 * Implemented by whatever must react when the user picks an emoji.
 */
public interface EmojiSelectListener {

    /**
     * Callback when emoji selected
     * @param info emoji item which the user selects
     */
    void onEmojiSelected(EmojiInfoWrapper info);
}
