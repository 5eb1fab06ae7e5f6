/*
 * Holder for large emoji messages. After the base bind sets the time and avatar, it parses the
 * message JSON again and turns the content's desc into an image URL through EmojiManager. It then
 * loads that image into the emoji view.
 */
package com.garvolio.oops.messagecenter.holder;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.emoji.EmojiManager;
import com.garvolio.oops.emoji.ui.EmojiImageLoader;
import com.garvolio.oops.messagecenter.model.MsgModel;
import com.garvolio.oops.messagecenter.pojo.MsgContent;
import com.garvolio.oops.messagecenter.pojo.MsgInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public final class LargeEmojiHolder extends BaseMessageHolder {

    private SimpleDraweeView emojiView;

    public LargeEmojiHolder(View view, List<MsgModel> list) {
        super(view, list);
        this.emojiView = (SimpleDraweeView) view
                .findViewById(R.id.largeEmoji);
    }

    @Override
    public final void bindData(Object data, int position) {
        super.bindData(data, position);
        if (msgModel == null) {
            return;
        }
        // Reparses msg here instead of using the msgInfo field the base class just set.
        MsgInfo msgInfo = JSON.parseObject(msgModel.getMsg(),
                MsgInfo.class);
        if (msgInfo == null) {
            return;
        }
        MsgContent msgContent = msgInfo.content;
        EmojiManager.getInstance(AccountManager.getInstance().getUid());
        // For this view type, desc carries the emoji package tag that ChatAdapter tested when it
        // chose code 12 or 13.
        String imgPath = EmojiManager.getEmojiUrl(msgContent.desc);
        EmojiImageLoader.display(emojiView, imgPath);
    }
}
