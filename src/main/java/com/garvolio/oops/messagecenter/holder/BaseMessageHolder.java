/*
 * Shared base for chat message holders. The constructor finds the time label and the avatar, and
 * routes avatar clicks back to this holder's onClick. bindData shows the time only for the first
 * message or after a gap of more than fifteen minutes from the previous message in the list. It
 * then loads the avatar and parses the message JSON into msgInfo and msgContent, which subclasses
 * read after calling super.bindData. Clicking a received message's avatar opens the sender's
 * studio or group, depending on the sender type.
 */
package com.garvolio.oops.messagecenter.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DateUtils;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.messagecenter.model.MsgModel;
import com.garvolio.oops.messagecenter.pojo.MsgContent;
import com.garvolio.oops.messagecenter.pojo.MsgInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class BaseMessageHolder extends BaseViewHolder implements View.OnClickListener {
    private TextView timeView;
    private SimpleDraweeView avatarView;

    /**
     * 数据MsgModel，在adapter中设置
     */
    protected MsgModel msgModel;
    /**
     * 数据MsgInfo，为了写起来方便
     */
    protected MsgInfo msgInfo;
    /**
     * 消息内容MsgContent，为了写起来方便
     */
    protected MsgContent msgContent;
    /**
     * The list the adapter passed in. bindData reads position - 1 from it, so positions must match
     * the list the adapter binds from.
     */
    protected List<MsgModel> msgList;

    private Context context;

    public BaseMessageHolder(View view, List<MsgModel> msgList) {
        super(view);
        this.context = view.getContext();
        this.msgList = msgList;

        this.timeView = (TextView) view.findViewById(R.id.message_time);

        this.avatarView = (SimpleDraweeView) view.findViewById(R.id.chat_content_icon);
        avatarView.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void bindData(Object data, int position) {
        // Returns before any field is touched, so msgModel, msgInfo and msgContent keep the values
        // from the previous bind.
        if (!(data instanceof MsgModel)) {
            return;
        }
        msgModel = (MsgModel) data;
        // 在这里完成时间，头像等数据的绑定
        List<MsgModel> list = msgList;
        MsgModel msgModel = this.msgModel;

        TextView timeView = this.timeView;
        // Visibility is reset on every bind because a recycled holder may still be GONE from an
        // earlier row.
        timeView.setVisibility(View.VISIBLE);
        if (position == 0) {
            timeView.setText(DateUtils.formatChatTime(msgModel.getCreate_time()));
        } else {
            MsgModel prevModel = list.get(position - 1);
            // The gap is in the same units as create_time, and the threshold is 15 * 60 = 900. For
            // example, 1000 then 1950 gives a gap of 950, so the time shows; 1000 then 1800 gives
            // 800, so it is hidden. A gap of exactly 900 also hides the time.
            if (msgModel.getCreate_time() - prevModel.getCreate_time() > 15 * 60) {
                timeView.setText(DateUtils.formatChatTime(msgModel.getCreate_time()));
            } else {
                timeView.setVisibility(View.GONE);
            }
        }

        // 在这里完成头像的绑定
        if (AccountManager.getInstance().getUser() != null) {
            ImageLoader.displayFileAuto(avatarView, msgModel.getIs_receiver() ? msgModel.getSimage() : AccountManager.getInstance().getUser().photo_pic);
        } else {
            ImageLoader.displayFileAuto(avatarView, msgModel.getIs_receiver() ? msgModel.getSimage() : null);
        }

        // 解析msgInfo和msgContent
        try {
            // Subclasses such as TextHolder rely on these fields after super.bindData returns. A
            // parse failure clears both fields.
            msgInfo = JSON.parseObject(this.msgModel.getMsg(), MsgInfo.class);
            if (msgInfo != null) {
                msgContent = msgInfo.content;
                MsgContent msgContent = this.msgContent;
            }
        } catch (Exception ignore) {
            // Parse errors clear msgInfo and msgContent and raise a toast.
            msgInfo = null;
            msgContent = null;
            ToastBuilder.with(AppRuntime.getAppContext().getApplicationContext()).setText("解析数据错误").show();
        }
    }

    @Override
    public void onClick(View view) {
        // msgModel stays null until the first successful bind, so clicks before then do nothing.
        if (context != null && msgModel != null) {
            switch (view.getId()) {
                case R.id.chat_content_icon:
                    // Only received messages navigate. Sender type 1 opens the studio for sid, 2
                    // opens the group, and any other value does nothing.
                    if (msgModel.getIs_receiver()) {
                        if (msgModel.getStype() == 1) {
                            AppNavigator.openMineStudio(context, msgModel.getSid());
                        } else if (msgModel.getStype() == 2) {
                            AppNavigator.openGroup(context, msgModel.getSid());
                        }
                    }
            }
        }
    }
}
