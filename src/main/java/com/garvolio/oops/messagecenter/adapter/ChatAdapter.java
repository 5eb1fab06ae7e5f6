/*
 * Maps each chat message to a numeric view type and builds a matching holder. getItemViewType
 * parses each MsgModel's msg JSON into MsgInfo and combines the message type with the receiver
 * flag into a code. createItemViewHolder switches on those same codes to inflate a layout and
 * build a holder, so the two switches must stay in step. Chat holders get the adapter's item list
 * so they can read the previous message. Binding passes the item at the position straight to the
 * holder.
 */
package com.garvolio.oops.messagecenter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.emoji.EmojiPatternMatcher;
import com.garvolio.oops.messagecenter.holder.AudioHolder;
import com.garvolio.oops.messagecenter.holder.LargeEmojiHolder;
import com.garvolio.oops.messagecenter.holder.NewsPostHolder;
import com.garvolio.oops.messagecenter.holder.NotSupportedHolder;
import com.garvolio.oops.messagecenter.holder.PhotoHolder;
import com.garvolio.oops.messagecenter.holder.TextHolder;
import com.garvolio.oops.messagecenter.model.MsgModel;
import com.garvolio.oops.messagecenter.pojo.MsgInfo;

public final class ChatAdapter extends BaseListAdapter {
    public ChatAdapter(Context context) {
        super(context);
    }

    /**
     * Codes: -1 for a null model, a null parse or a parse failure; -2 for an unknown type; 0/10
     * for received/sent text; 12/13 for received/sent large emoji; 1/14 for photos; 2/11 for
     * audio; 3 for news; 4 for system posts. For example, type 2 with is_receiver false gives 11.
     */
    @Override
    public final int getItemViewType(int position) {
        int itemType;
        MsgModel msgModel = (MsgModel) getItems().get(position);
        if (msgModel == null) {
            return -1;
        }
        try {
            MsgInfo msgInfo = JSON.parseObject(msgModel.getMsg(), MsgInfo.class);
            if (msgInfo == null) {
                return -1;
            }
            switch (msgInfo.type) {
                case 0:
                    // 纯文字消息,先判断是大表情，再判断是否是我发的
                    if (msgInfo.content != null && EmojiPatternMatcher.getInstance().containsPackageTag(msgInfo.content.desc)) {
                        itemType = msgModel.getIs_receiver() ? 12 : 13;
                    } else {
                        itemType = msgModel.getIs_receiver() ? 0 : 10;
                    }
                    break;
                case 1:
                    // 图片消息
                    itemType = msgModel.getIs_receiver() ? 1 : 14;
                    break;
                case 2:
                    // 语音消息
                    itemType = msgModel.getIs_receiver() ? 2 : 11;
                    break;
                case 3:
                    // 一般推送消息
                    itemType = 3;
                    break;
                case 4:
                    itemType = 4;
                    break;
                default:
                    itemType = -2;
                    break;
            }
        } catch (Exception e) {
            itemType = -1;
        }
        return itemType;
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        BaseViewHolder typeHolder;
        // Each case must match a code produced by getItemViewType. Codes not listed, including -1,
        // reach the default branch.
        switch (viewType) {
            case 0:
                // 接收到纯文字消息
                view = inflater.inflate(R.layout.chatview_holder_text, parent, false);
                typeHolder = new TextHolder(view, getItems());
                break;
            case 1:
                // 接收到图片信息
                view = inflater.inflate(R.layout.chatview_holder_photo, parent, false);
                typeHolder = new PhotoHolder(view, getItems());
                break;
            case 2:
                // 接收到语音消息
                view = inflater.inflate(R.layout.chatview_holder_audio, parent, false);
                // The third argument is false for received audio and true in case 11. Apart from
                // the layout, that flag is the only difference between the two audio holders.
                typeHolder = new AudioHolder(view, getItems(), false);
                break;
            case 3:
                // 一般新消息推送
                view = inflater.inflate(R.layout.chatview_holder_newspost, parent, false);
                // News and system posts both use NewsPostHolder and differ only in layout.
                // NewsPostHolder takes no list because it never looks at neighbouring messages.
                typeHolder = new NewsPostHolder(view);
                break;
            case 4:
                // 系统消息推送
                view = inflater.inflate(R.layout.chatview_holder_syspost, parent, false);
                typeHolder = new NewsPostHolder(view);
                break;
            case -2:
                // 不识别的数据类型
                view = inflater.inflate(R.layout.chatview_holder_text, parent, false);
                typeHolder = new NotSupportedHolder(view, getItems());
                break;
            // 我发出去的消息 ～ 自己看到的消息与别人看的消息不同
            case 10:
                // 我发送的文字消息
                view = inflater.inflate(R.layout.chatview_holder_text_me, parent, false);
                typeHolder = new TextHolder(view, getItems());
                break;
            case 11:
                // 我发送的语音消息
                view = inflater.inflate(R.layout.chatview_holder_audio_me, parent, false);
                typeHolder = new AudioHolder(view, getItems(), true);
                break;
            case 12:
                // 收到的大表情
                view = inflater.inflate(R.layout.chatview_holder_large_emoji, parent, false);
                typeHolder = new LargeEmojiHolder(view, getItems());
                break;
            case 13:
                // 我发送的大表情
                view = inflater.inflate(R.layout.chatview_holder_large_emoji_me, parent, false);
                typeHolder = new LargeEmojiHolder(view, getItems());
                break;
            case 14:
                // 我发送的图片
                view = inflater.inflate(R.layout.chatview_holder_photo_me, parent, false);
                typeHolder = new PhotoHolder(view, getItems());
                break;
            default:
                // 空对象
                view = inflater.inflate(R.layout.common_none, parent, false);
                typeHolder = new EmptyHolder(view);
                break;
        }
        return typeHolder;
    }

    /**
     * Binds nothing. It backs the empty layout used for rows that could not be typed.
     */
    public final class EmptyHolder extends BaseViewHolder {
        public EmptyHolder(View view) {
            super(view);
        }

        @Override
        public final void bindData(Object object, int position) {

        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bindData(getItems().get(position), position);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
