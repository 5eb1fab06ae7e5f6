package com.garvolio.oops.emoji.ui;

import com.garvolio.oops.emoji.model.EmojiInfoWrapper;

/**
 * Callback for emoji info: the result arrives through onEmojiInfo, and the end through onComplete.
 */
public interface EmojiInfoListener {
    void onEmojiInfo(EmojiInfoWrapper result);
    void onComplete();
}
