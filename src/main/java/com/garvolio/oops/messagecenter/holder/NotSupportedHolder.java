/*
 * Shows a fixed tip for message types ChatAdapter does not recognise. It reuses the text layout
 * and TextHolder's bind for the time and avatar, then forces the received style and overwrites the
 * text with the tip string.
 */
package com.garvolio.oops.messagecenter.holder;

import android.view.View;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.oops.R;
import com.garvolio.oops.messagecenter.model.MsgModel;

import java.util.List;

/**
 * 不支持的消息类型提示
 */
public final class NotSupportedHolder extends TextHolder implements View.OnClickListener {
    public NotSupportedHolder(View view, List<MsgModel> list) {
        super(view, list);
    }

    @Override
    public final void bindData(Object object, int position) {
        super.bindData(object, position);
        // Runs after super.bindData, so it overrides anything TextHolder drew. The tip is always
        // styled as received, whoever sent the message.
        followLayout.setMsgIsReceiver(true);
        followLayout.renderText(AppRuntime.getResString(R.string.message_not_support_tips));
    }
}
