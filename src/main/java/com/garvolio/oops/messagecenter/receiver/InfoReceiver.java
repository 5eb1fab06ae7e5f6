/*
 * Receives push broadcasts and branches on the integer "action" extra. For action 10001 it posts
 * event 80004 on the EventBus in every branch. Only when push is enabled and the byte payload
 * decodes to non-blank text does it also show a system notification, and tapping that notification
 * opens FansMainActivity with the text as an extra. For action 10002 it uploads the client id
 * through MessageApi only when MessageManager approves it. Other actions, and intents with no
 * extras, do nothing.
 */
package com.garvolio.oops.messagecenter.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.FansMainActivity;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.messagecenter.MessageApi;
import com.garvolio.oops.messagecenter.MessageManager;

public class InfoReceiver extends BroadcastReceiver {
    private static final String TAG = InfoReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            new StringBuilder().append(TAG).append(" action:").append(bundle.getInt("action"));
            LogHub.v();

            // Bundle.getInt returns 0 when "action" is absent, and 0 falls to the default branch,
            // which does nothing.
            switch (bundle.getInt("action")) {
                case 10001:
                    // 获取透传数据
                    if (!AccountManager.getInstance().isReceivePush()) {
                        EventBus.getInstance().post(80004, null);
                        new StringBuilder().append(TAG).append(" push closed");
                        LogHub.v();
                        break;
                    }

                    byte[] payload = bundle.getByteArray("payload");
                    if (payload == null) {
                        EventBus.getInstance().post(80004, null);
                        break;
                    }

                    // The bytes are decoded with the platform default charset. The resulting text
                    // serves as the notification text, the ticker and the extra passed to the
                    // activity.
                    String messageId = new String(payload);

                    new StringBuilder().append(TAG).append(" payload data:").append(messageId);
                    LogHub.v();
                    // A payload that is empty or only whitespace posts the event but shows
                    // nothing.
                    if (StringUtils.isBlank(messageId)) {
                        EventBus.getInstance().post(80004, null);
                    } else {
                        EventBus.getInstance().post(80004, null);

                        android.support.v7.app.NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(context);

                        builder.mNotification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后自动清除
                        builder.mNotification.defaults = Notification.DEFAULT_ALL;  // 向通知添加声音、闪灯和振动效果
                        // FLAG_SHOW_LIGHTS is OR-ed in after defaults is assigned, so it is kept
                        // together with the auto-cancel flag.
                        builder.mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

                        // The title always comes from the app_name string resource, and the body
                        // is the raw payload text.
                        NotificationCompat.Builder contentBuilder = builder.setContentTitle(AppRuntime.getResString(R.string.app_name)).setContentText(messageId);
                        contentBuilder.mNotification.icon = R.drawable.noti_small_icon;
                        contentBuilder.setTicker(messageId);

                        //设置点击后打开的Activity
                        Intent mainActivityIntent = new Intent(context, FansMainActivity.class);
                        mainActivityIntent.putExtra("action_go", "action_go_message");
                        mainActivityIntent.putExtra("action_extra", messageId);
                        // NEW_TASK is needed to start an activity from a receiver's context.
                        // CLEAR_TOP reuses an existing FansMainActivity instead of stacking
                        // another one.
                        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // The fixed request code 1 combined with FLAG_UPDATE_CURRENT reuses one
                        // PendingIntent and replaces its extras, so tapping always opens the most
                        // recent message id.
                        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        builder.setContentIntent(contentIntent);

                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        // The fixed notification id 1 makes each new message replace the previous
                        // notification rather than add another.
                        manager.notify(1, builder.build());
                    }
                    break;

                case 10002:
                    // 获取ClientID(CID)，需要时上传
                    String cid = bundle.getString("clientid");

                    // A blank or missing client id is ignored.
                    if (!StringUtils.isBlank(cid)) {
                        new StringBuilder().append(TAG).append(" get clientid:").append(cid);
                        LogHub.v();

                        // MessageManager decides whether this id needs uploading, so a client id
                        // that should not be sent is dropped here.
                        if (MessageManager.getInstance().shouldUploadClientId(cid)) {
                            MessageApi.uploadPushClientId(cid);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
