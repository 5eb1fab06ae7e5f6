/*
 * Holder for plain text messages. After the base bind fills the time, avatar, msgInfo and
 * msgContent, it renders the content's desc in the follow layout, styled for a received or a sent
 * message. NotSupportedHolder extends it to reuse the layout and the base bind.
 */
package com.garvolio.oops.messagecenter.holder;

import android.view.View;

import com.garvolio.oops.R;
import com.garvolio.oops.emoji.ui.ChatViewFollowLayout;
import com.garvolio.oops.messagecenter.model.MsgModel;

import java.util.List;

/**
 * 文字消息的holder
 */
public class TextHolder extends BaseMessageHolder implements View.OnClickListener {
    /**
     * Protected so that NotSupportedHolder can render its own text into the same layout.
     */
    protected ChatViewFollowLayout followLayout;

    public TextHolder(View view, List<MsgModel> list) {
        super(view, list);
        this.followLayout = (ChatViewFollowLayout) view.findViewById(R.id.chatFollowLayout);
    }

    @Override
    public void bindData(Object object, int position) {
        super.bindData(object, position);
        // When parsing failed or the message has no content, nothing is rendered and the layout
        // keeps its earlier text.
        if (msgContent == null || msgInfo == null) {
            return;
        }
        // Only type 0 renders. Any other type that reaches this holder leaves the text unchanged.
        if (0 != msgInfo.type) {
            return;
        }
        this.followLayout.setMsgIsReceiver(msgModel.getIs_receiver());
        this.followLayout.renderText(msgInfo.content.desc);
    }
}
