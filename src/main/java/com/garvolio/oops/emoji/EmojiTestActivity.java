/*
 * An activity for trying out emoji input. initViews binds an edit box, a flow layout and a preview
 * text, attaches the emoji input panel fragment, and registers this activity as its listener. A
 * selected emoji appends its name to the edit box, and the delete callback removes either a
 * trailing tag or one character. The two click handlers render the text into the flow layout or
 * clear it.
 */
package com.garvolio.oops.emoji;

import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.emoji.model.EmojiInfoWrapper;
import com.garvolio.oops.emoji.ui.EmojiFlowLayout;
import com.garvolio.oops.emoji.ui.EmojiInfoListener;
import com.garvolio.oops.emoji.ui.EmojiInputPanelFragment;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconTextView;

public class EmojiTestActivity extends BaseActivity implements EmojiInfoListener {

    private EmojiInputPanelFragment inputPanelFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_emoji_test;
    }

    @Override
    public void initViews() {
        inputEditText = (EmojiconEditText) findViewById(R.id.edtPostContent);
        flowLayout = (EmojiFlowLayout) findViewById(R.id.flowLayout);
        previewTextView = (EmojiconTextView) findViewById(R.id.textView);
        previewTextView.setTextSize(15.0F);

        // The fragment is added to frameContainer only if it is not added yet, tagged with the
        // class's simple name.
        inputPanelFragment = newFragment(EmojiInputPanelFragment.class, new RequestFragment());
        if (!inputPanelFragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frameContainer, inputPanelFragment, EmojiInputPanelFragment.class
                    .getSimpleName());
            transaction.commit();
            transaction.show(inputPanelFragment);
        }
        inputPanelFragment.setDeleteListener(this);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void loadData() {

    }

    EmojiconEditText inputEditText;
    EmojiFlowLayout flowLayout;
    EmojiconTextView previewTextView;

    public void onPareserClick(View view) {
        // Passes the whole edit-box text to the flow layout for rendering.
        flowLayout.renderText(inputEditText.getText().toString());
    }

    /**
     * Clears both the typed text and every view held by the flow layout.
     */
    public void onResetClick(View view) {
        inputEditText.getText().clear();
        flowLayout.removeAllViews();
    }

    /**
     * 删除按钮点击事件
     */
    @Override
    public void onEmojiDelete() {
        // A trailing tag is removed as one unit, from its start index to the end of the text. For
        // example, in text of length 12 with a tag starting at 7, characters 7 to 11 go. With no
        // tag (-1), a soft-keyboard DEL key event removes one character.
        int trailingTagIndex = EmojiPatternMatcher.getInstance().findTrailingTagIndex
                (inputEditText.getEditableText().toString());
        int textLength = inputEditText.getEditableText().length();
        if (textLength < 0) {
            return;
        }
        if (trailingTagIndex != -1) {
            inputEditText.getEditableText().delete(trailingTagIndex, textLength);
        } else {
            KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0,
                    0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            inputEditText.dispatchKeyEvent(event);
        }
    }

    /**
     * 表情点击事件
     *
     * @param emojiInfo
     */
    @Override
    public void onEmojiSelected(EmojiInfoWrapper emojiInfo) {
        // Appends the emoji's name at the end of the text, not at the cursor.
        inputEditText.getEditableText().append(emojiInfo.emojiInfo.name);
    }
}
