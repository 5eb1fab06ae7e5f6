package com.garvolio.oops.emoji.ui;

import com.garvolio.oops.emoji.model.EmojiInfoWrapper;

/**
 * Callback of the emoji input panel: a chosen emoji arrives through onEmojiSelected, and the
 * delete key through onEmojiDelete.
 */
public interface EmojiInfoListener {
    void onEmojiSelected(EmojiInfoWrapper result);
    void onEmojiDelete();
}
