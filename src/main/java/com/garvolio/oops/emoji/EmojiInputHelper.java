/*
 * Deletes backward at an EditText's cursor: if the text before the cursor ends with an emoji tag
 * such as #(abc), EmojiPatternMatcher finds where it starts and the whole tag is removed at once;
 * otherwise a delete key press is sent so the view does an ordinary backspace.
 */
package com.garvolio.oops.emoji;

import android.view.KeyEvent;
import android.widget.EditText;

import com.garvolio.infrastructure.util.StringUtils;

public final class EmojiInputHelper {

    public static void deleteTrailingEmojiTag(EditText editText) {

        int cursorPos = editText.getSelectionStart();

        // No selection (-1) or blank text leaves the field untouched; only the text before the
        // cursor is checked, so size equals cursorPos and any deletion ends at the cursor.
        if (cursorPos != -1) {
            String msg = editText.getEditableText().toString();
            if (!StringUtils.isBlank(msg)) {
                String subMsg = msg.substring(0, cursorPos);
                int size = subMsg.length();
                if (size > 3) { // #(X)是最小的emoji tag长度
                    EmojiPatternMatcher matcher = EmojiPatternMatcher.getInstance();
                    int index = matcher.findTrailingTagIndex(subMsg);
                    if (index != -1) {
                        editText.getEditableText().delete(index, size);
                        return;
                    }
                }

                editText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6));
            }
        }
    }

}
