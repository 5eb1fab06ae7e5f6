/*
 * Adapter for a room's public chat messages, where each row is a MessageHolder that renders the
 * sender's nickname and the message text as two coloured HTML font runs in one TextView.
 */
package com.garvolio.oops.liveroom.view;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.liveroom.model.PublicMessage;

/**
 * 房间公聊消息列表适配器
 */
public final class PublicMessageAdapter extends BaseMessageAdapter<PublicMessage> {

    public PublicMessageAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected final ViewHolder<PublicMessage> createViewHolder(LayoutInflater from) {
        return new MessageHolder(from);
    }

    final class MessageHolder extends BaseCellHolder<PublicMessage> implements View.OnClickListener {
        private PublicMessage message;
        private TextView contentView;

        public MessageHolder(LayoutInflater inflater) {
            super(inflater);
            contentView = (TextView) this.getContentView();
            // Clicks on the text go through a DelegatingClickListener wrapping this holder rather
            // than being set on it directly.
            contentView.setOnClickListener(new DelegatingClickListener(this));
        }

        @Override
        public final View getView() {
            return this.itemView;
        }

        @Override
        public final void bind(PublicMessage data) {
            this.message = data;
            // Both parts are HTML-escaped before being wrapped in font tags, so angle brackets or
            // ampersands in a nickname or message show as text instead of markup; String.valueOf
            // turns a null content into the word null.
            String nickName = TextUtils.htmlEncode(message.fromUser.nickName+":");
            String msg = "<font color='#FFC801'>" + nickName + "</font><font color='#FFFFFF'>" + TextUtils.htmlEncode(String.valueOf(message.content)) + "</font>";
            contentView.setText(Html.fromHtml(msg));
        }

        @Override
        public final void onClick(View v) {
            Log.d("RoomPublicChatAdapter", "onClick:mModel.fromUser:" + message.fromUser);
            if (message.fromUser == null) {
                return;
            }
        }
    }
}
