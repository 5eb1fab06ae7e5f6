package com.garvolio.oops.messagecenter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garvolio.infrastructure.voice.VoicePlayHelper;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.emoji.EmojiCache;
import com.garvolio.oops.messagecenter.model.MsgModel;
import com.garvolio.oops.messagecenter.pojo.MsgContent;
import com.garvolio.oops.messagecenter.pojo.MsgInfo;

import java.util.List;

/**
 * 音频消息的holder
 */
public final class AudioHolder extends BaseMessageHolder {
    /**
     * Voice message holder for both sides; isSelfSent tells the play helper which one.
     */
    TextView durationView;
    ImageView unreadView;
    ImageView failedView;
    boolean isSelfSent = false;
    MsgInfo msgInfo;
    int position = -1;

    public AudioHolder(View view, List<MsgModel> list, boolean isSelfSent) {
        super(view, list);
        this.durationView = (TextView) view.findViewById(R.id.content_time);

        this.unreadView = (ImageView) view.findViewById(R.id.newVoice);
        this.failedView = (ImageView) view.findViewById(R.id.chatAlert);
        this.isSelfSent = isSelfSent;
    }

    public final MsgInfo getMsgInfo() {
        return msgInfo;
    }

    @Override
    public final void bindData(Object data, int position) {
        super.bindData(data, position);
        if (msgModel == null) {
            return;
        }
        // The message is parsed again into msgInfo, which getMsgInfo returns.
        msgInfo = JSON.parseObject(msgModel.getMsg(), MsgInfo.class);
        if (msgInfo == null) {
            return;
        }
        // Kept so the retry click can report which row failed.
        this.position = position;
        MsgContent msgContent = msgInfo.content;
        // Two apostrophes are appended to the duration, e.g. 5 becomes 5''.
        durationView.setText(msgContent.duration + "''");
        // The play helper lives on the model and is created once per message, so playback state
        // follows the message, not the recycled holder.
        if (msgModel.playHelper == null) {
            msgModel.playHelper = new VoicePlayHelper();
        }
        // A local recording is used when its path is set and the file exists; otherwise the remote
        // link is played.
        String url = (msgModel.localVoice != null && EmojiCache.fileExists(
                msgModel.localVoice)) ? msgModel.localVoice
                : msgInfo.content.link;
        msgModel.playHelper.bind(itemView, url, "aac", isSelfSent, msgModel);
        msgModel.playHelper.setMessageId(position);
        if (unreadView != null) {
            if (msgModel.getUnread()) {
                msgModel.playHelper.setPosition(position);
                unreadView.setVisibility(View.VISIBLE);
            } else {
                unreadView.setVisibility(View.GONE);
            }
        }
        if (failedView != null) {
            if (msgModel.failed) {
                failedView.setVisibility(View.VISIBLE);
                failedView.setOnClickListener(new DelegatingClickListener(
                        this.retryClickListener));
            } else {
                failedView.setVisibility(View.GONE);
            }
        }
    }

    View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            // Retry shows loading and posts event 51072 with the row position from the last bind.
            msgModel.playHelper.showLoading();
            EventBus.getInstance().post(51072, Integer.valueOf(position));
        }
    };

    /**
     * stop and pause need a bound holder, because msgModel is not null-checked.
     */
    public final void stop() {
        if (msgModel.playHelper != null) {
            msgModel.playHelper.play();
        }
    }

    public final boolean isUnread() {
        return unreadView != null && msgModel != null ? msgModel.getUnread()
                : false;
    }

    /**
     * Both the view and the model are marked, so a later bind restores the failed state.
     */
    public final void markFailed() {
        if (failedView != null) {
            failedView.setVisibility(View.VISIBLE);
            failedView.setOnClickListener(new DelegatingClickListener(
                    retryClickListener));
        }
        if (msgModel != null) {
            msgModel.failed = true;
        }
    }

    public final void clearFailed() {
        if (failedView != null) {
            failedView.setVisibility(View.GONE);
        }
        if (msgModel != null) {
            msgModel.failed = false;
        }
    }

    public final void pause() {
        if (msgModel.playHelper != null) {
            msgModel.playHelper.hideLoading();
        }
    }

    public final String getLocalVoice() {
        return msgModel != null ? msgModel.localVoice : null;
    }

    public final MsgModel getMsgModel() {
        return msgModel;
    }
}
