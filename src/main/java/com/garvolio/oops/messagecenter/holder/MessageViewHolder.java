/*
 * Renders one conversation row of the message list and turns taps on it into navigation or
 * deletion. bindData stores the Message and fills in the sender name, a colour chosen by sender
 * type, the formatted time, an unread badge, an avatar with a type-dependent placeholder, and a
 * preview text chosen by message type. onClick and onLongClick both act on that stored Message, so
 * they follow whatever row was bound last, and before the first bind a click does nothing. Opening
 * or deleting a row is also posted on the EventBus, with the adapter position as payload.
 */
package com.garvolio.oops.messagecenter.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DateUtils;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.messagecenter.MessageManager;
import com.garvolio.oops.messagecenter.model.Message;
import com.garvolio.oops.messagecenter.pojo.MsgInfo;
import com.facebook.drawee.view.SimpleDraweeView;

public final class MessageViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private SimpleDraweeView icon;
    private TextView nameText;
    private TextView contentText;
    private TextView timeText;
    private TextView unreadText;
    /**
     * Taken from the item view once; used for colour resources, navigation, the delete dialog and
     * the toast.
     */
    private Context context;
    /**
     * Null until the first successful bindData; onClick checks for this before acting.
     */
    private Message message;

    public MessageViewHolder(final View itemView) {
        super(itemView);
        context = itemView.getContext();
        // The row and the avatar share this holder as their click handler, and onClick tells them
        // apart by view id.
        itemView.setOnClickListener(new DelegatingClickListener(this));
        itemView.setOnLongClickListener(this);
        icon = (SimpleDraweeView) itemView.findViewById(R.id.icon_image);
        icon.setOnClickListener(new DelegatingClickListener(this));
        nameText = (TextView) itemView.findViewById(R.id.name);
        contentText = (TextView) itemView.findViewById(R.id.content);
        timeText = (TextView) itemView.findViewById(R.id.mes_time);
        unreadText = (TextView) itemView.findViewById(R.id.mes_num);
    }

    @Override
    public  final void bindData(Object data, int position) {
        // Data that is not a Message, including null, returns early and leaves the previous
        // binding and stored message in place.
        if (data == null || !(data instanceof Message))
            return;
        message = (Message) data;
        nameText.setText(message.sname);
        // Only stype 0 gets oops_4; every other sender type, including 1 and 2, gets oops_3.
        final int senderIdColor = message.stype == 0 ? context.getResources().getColor(R.color.oops_4) : context.getResources().getColor(R.color.oops_3);
        nameText.setTextColor(senderIdColor);
        final String sendTime = DateUtils.formatTimestamp(message.create_time);
        timeText.setText(sendTime + "");
        new StringBuilder("unread_count --").append(message.unread_count);
        LogHub.log();
        // The badge shows the exact count below 100 and a fixed ellipsis from 100 upward: 7 shows
        // "7", 150 shows "...", and 0 or a negative count hides it.
        if (message.unread_count > 0) {
            unreadText.setVisibility(View.VISIBLE);
            unreadText.setText(message.unread_count < 100 ? String.valueOf(message.unread_count) : "...");
        } else {
            unreadText.setVisibility(View.GONE);
        }
        // stype 2 gets the group placeholder and any other type the user placeholder; it stays
        // visible when simg does not load.
        final int drawable = message.stype == 2 ? R.drawable.default_grouphead_b : R.drawable.default_userhead;
        icon.getHierarchy().setPlaceholderImage(drawable);
        ImageLoader.displayFileAuto(icon, message.simg);
        final MsgInfo msg = message.msg;
        if (msg.content != null) {
            // Type 0 shows desc and type 1 shows its title or a fixed label when blank. Types 2 to
            // 4 show the title, but only type 2 falls back to a label when blank, so a blank title
            // on type 3 or 4 is shown as is. Any other type, like null content, gets the
            // not-supported string.
            switch (msg.type) {
                case 0:
                    contentText.setText(msg.content.desc);
                    break;
                case 1:
                    if (StringUtils.isBlank(msg.content.title)) {
                        contentText.setText("图片");
                    } else {
                        contentText.setText(msg.content.title);
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    if (StringUtils.isBlank(msg.content.title) && msg.type == 2) {
                        contentText.setText("语音消息");
                    } else {
                        contentText.setText(msg.content.title);
                    }
                    break;
                default:
                    contentText.setText(AppRuntime.getResString(R.string.message_not_support_tips));
                    break;
            }
        } else {
            contentText.setText(AppRuntime.getResString(R.string.message_not_support_tips));
        }
    }


    @Override
    public final void onClick(View v) {
        if (context == null || message == null)
            return;
        switch (v.getId()) {
            case R.id.icon_image:
                // Avatar taps act only for stype 1 (profile) and 2 (group); any other type does
                // nothing.
                if (message.stype == 1) {//1、个人。2、群聊
                    AppNavigator.openMineStudio(context, message.sid);
                } else if(message.stype == 2){
                    AppNavigator.openGroup(context, message.sid);
                }
                break;
            default:
                new StringBuilder("tiny getAdapterPosition()").append(getAdapterPosition());
                LogHub.log();
                AppNavigator.openMessageCenterSystem(context, message.stype, message.sid, message.sname);
                // Event 80001 is sent after navigation starts, carrying the row's current adapter
                // position.
                EventBus.getInstance().sendEvent(80001, getAdapterPosition());
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Captured when the press happens, so confirming deletes the message bound then even if
        // the holder is rebound while the dialog is open; the adapter position, by contrast, is
        // read only at confirmation.
        final Message target = message;
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(context).title("是否删除");
        builder.content("执行删除后不能再查看!").positiveText("确定").negativeText("取消").callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                if (target != null) {
                    MessageManager.getInstance().deleteMessages(target.stype, target.sid);
                    EventBus.getInstance().post(80002, getAdapterPosition());
                    // Event 80003 is posted only when the deleted conversation still had unread
                    // messages.
                    if(target.unread_count > 0) {
                        EventBus.getInstance().post(80003, null);
                    }
                    ToastBuilder.with(context).setText("删除成功").show();
                }
            }
        });
        DialogBuilder.create(builder).show();
        // Returning true consumes the long press so no ordinary click follows it.
        return true;
    }
}
