/*
 * Shows a toast for the outcome of each ShareSDK share action. Callbacks are packed into a Message
 * (what is the platform id, arg1 is 1 for success, 2 for error, 3 for cancel, and arg2 is the
 * action) and sent to UIHandler. handleMessage then builds the text from the action name and the
 * outcome. A completion with action 9 skips the toast and calls ShareManager.cancelShare instead.
 */
package com.garvolio.oops.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

/**
 * 分享结果提示
 */
public final class ShareToastHandler implements Handler.Callback, PlatformActionListener {

    private Context context;

    private HashMap<String, Boolean> platformFlags;

    public ShareToastHandler(Context context) {
        this.context = context;
        this.platformFlags = new HashMap<>();
    }

    @Override
    public final void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
        Object[] logArgs = {platform.getName(), action};
        LogHub.uprootAll();
        switch (action) {
            case 9:
                Object[] completeLogArgs = {platform.getName()};
                LogHub.uprootAll();
                // Goes through the ShareManager singleton, which holds the ShareObject from its
                // latest share call.
                ShareManager.getInstance(context).cancelShare();
                break;
            default:
                Message msg = new Message();
                msg.what = platform.getId();
                msg.arg1 = 1;
                msg.arg2 = action;
                msg.obj = stringObjectHashMap;
                UIHandler.sendMessage(msg, this);
                break;
        }
    }

    @Override
    public final void onError(Platform platform, int action, Throwable throwable) {
        // The throwable must be non-null, since its message is read here before it is sent as
        // msg.obj.
        Object[] logArgs = {platform.getName(), throwable.getMessage()};
        LogHub.uprootAll();
        Message msg = new Message();
        msg.what = platform.getId();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = throwable;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public final void onCancel(Platform platform, int action) {
        Object[] logArgs = {platform.getName()};
        LogHub.uprootAll();
        Message msg = new Message();
        msg.what = platform.getId();
        msg.arg1 = 3;
        msg.arg2 = action;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Outcome codes other than 1, 2 and 3 leave the bare action name as the toast text.
        String text = ShareActions.getActionName(msg.arg2);
        switch (msg.arg1) {
            case 1:
                // 成功
                text = text + "成功";
                break;
            case 2:
                // 失败
                if (msg.obj != null && msg.obj instanceof Throwable) {
                    // WeChat client errors are matched by simple class name, so both map to one
                    // string resource; other throwables append their toString after the failure
                    // word.
                    if ("WechatClientNotExistException".equals(msg.obj.getClass().getSimpleName())) {
                        text = context.getString(R.string.ssdk_wechat_client_inavailable);
                    } else if ("WechatTimelineNotSupportedException".equals(msg.obj.getClass().getSimpleName())) {
                        text = context.getString(R.string.ssdk_wechat_client_inavailable);
                    } else {
                        text = text + "失败:" + msg.obj.toString();
                    }
                } else {
                    text = text + "失败";
                }
                // Unlike ShareEventHandler, no outcome posts anything to the event bus; only the
                // toast is shown.
                break;
            case 3:
                // 取消
                text = text + "取消";
                break;
        }
        ToastBuilder.with(context)
                .setText(text)
                .show();
        return false;
    }

}
