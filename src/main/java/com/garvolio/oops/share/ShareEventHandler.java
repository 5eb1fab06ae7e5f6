/*
 * Receives ShareSDK platform callbacks and turns them into toasts and event-bus posts. onComplete,
 * onError and onCancel pack each result into a Message: what is the platform id, arg1 the outcome
 * (1 success, 2 error, 3 cancel) and arg2 the action. They hand it to UIHandler so that
 * handleMessage builds the toast. Completions with action 2 also parse a friend list into
 * ShareItems, with duplicates removed through platformFlags. Action 8 forwards the credentials to
 * ShareLoginHelper.authorizeAccount, and action 9 posts a success ActionResult without a toast.
 */
package com.garvolio.oops.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.mob.tools.utils.UIHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享结果提示
 */
public final class ShareEventHandler implements Handler.Callback, PlatformActionListener {

    private Context context;

    /**
     * Ids of users already turned into items, shared by both friend-list branches and never
     * cleared here, so a later page yields only users not seen before on this instance.
     */
    private HashMap<String, Boolean> platformFlags;

    public ShareEventHandler(Context context) {
        this.context = context;
        this.platformFlags = new HashMap<>();
    }

    @Override
    public final void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
        Object[] logArgs = {platform.getName(), action};
        LogHub.uprootAll();
        // Action 2, action 8 and the default case toast through sendResultMessage; action 9 does
        // not.
        switch (action) {
            case 2: {
                sendResultMessage(platform.getId(), action, stringObjectHashMap);
                LogHub.uprootAll();
                ShareActions.ShareItemGroup shareItemGroup = null;
                String platformName = platform.getName();
                HashMap<String, Boolean> platformFlags = this.platformFlags;
                // A null or empty response posts a null group on event 20000, while a platform
                // other than the two named below posts a group with no items and hasMore false.
                if (stringObjectHashMap != null && stringObjectHashMap.size() > 0) {
                    ArrayList<ShareActions.ShareItem> shareItemList = new ArrayList<>();
                    boolean hasMore = false;
                    if ("SinaWeibo".equals(platformName)) {
                        // Item fields are filled by position, not by name: iconUrl holds the user
                        // id, which is also the key for removing duplicates, url holds the
                        // description and key holds the profile image URL.
                        ArrayList<HashMap<String, Object>> sinaFriends = (ArrayList<HashMap<String, Object>>) stringObjectHashMap.get("users");
                        for (HashMap<String, Object> sinaUser : sinaFriends) {
                            String id = String.valueOf(sinaUser.get("id"));
                            if (!platformFlags.containsKey(id)) {
                                ShareActions.ShareItem shareItem = new ShareActions.ShareItem();
                                shareItem.iconUrl = id;
                                shareItem.title = String.valueOf(sinaUser.get("name"));
                                shareItem.url = String.valueOf(sinaUser.get("description"));
                                shareItem.key = String.valueOf(sinaUser.get("profile_image_url"));
                                shareItem.label = shareItem.title;
                                platformFlags.put(shareItem.iconUrl, true);
                                shareItemList.add(shareItem);
                            }
                        }
                        // hasMore compares the reported total with every id seen so far. With
                        // total_number 50 and 20 ids collected it is true, and at 50 it turns
                        // false. The value must be present as an Integer or the unboxing throws.
                        int totalNumber = (Integer) stringObjectHashMap.get("total_number");
                        hasMore = totalNumber > platformFlags.size();
                    } else if ("TencentWeibo".equals(platformName)) {
                        int hasNext = (Integer) stringObjectHashMap.get("hasnext");
                        // Here hasMore is true when hasnext equals 0: hasnext 0 gives true and 1
                        // gives false.
                        hasMore = (hasNext == 0);

                        ArrayList<HashMap<String, Object>> tencentFriends = (ArrayList<HashMap<String, Object>>) stringObjectHashMap.get("info");
                        for (HashMap<String, Object> tencentUser : tencentFriends) {
                            String id = String.valueOf(tencentUser.get("name"));
                            if (!platformFlags.containsKey(id)) {
                                ShareActions.ShareItem shareItem = new ShareActions.ShareItem();
                                shareItem.title = String.valueOf(tencentUser.get("nick"));
                                shareItem.iconUrl = id;
                                shareItem.label = shareItem.iconUrl;
                                ArrayList<HashMap<String, Object>> tweet = (ArrayList<HashMap<String, Object>>) tencentUser.get("tweet");
                                // Only the first tweet's text is used; with an empty list, url
                                // stays unset.
                                for (HashMap<String, Object> tencentTweet : tweet) {
                                    shareItem.url = String.valueOf(tencentTweet.get("text"));
                                    break;
                                }
                                // The head value gets "/100" appended to form key, so a null head
                                // yields "null/100".
                                shareItem.key = tencentUser.get("head") + "/100";
                                platformFlags.put(shareItem.iconUrl, true);
                                shareItemList.add(shareItem);
                            }
                        }
                    }
                    shareItemGroup = new ShareActions.ShareItemGroup();
                    shareItemGroup.items = shareItemList;
                    shareItemGroup.hasMore = hasMore;
                }
                EventBus.getInstance().post(20000, shareItemGroup);
                break;
            }
            case 8:
                //登录相关操作
                sendResultMessage(platform.getId(), action, stringObjectHashMap);
                // The toast message is queued first; authorizeAccount then records the platform
                // and, for a non-blank user id, starts the server login.
                ShareLoginHelper.authorizeAccount(platform, stringObjectHashMap);
                break;
            case 9:
                Object[] completeLogArgs = {platform.getName()};
                LogHub.uprootAll();
                EventBus.getInstance().post(51074,
                        new ShareDialog.ActionResult(true, platform.getId()));
                break;
            default:
                sendResultMessage(platform.getId(), action, stringObjectHashMap);
                break;
        }
    }

    /**
     * arg1 1 marks success for handleMessage, and the response map rides along in obj.
     */
    private void sendResultMessage(int id, int action, HashMap<String, Object> data) {
        Message msg = new Message();
        msg.what = id;
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = data;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public final void onError(Platform platform, int action, Throwable throwable) {
        Object[] logArgs = {platform.getName()};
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
        // Results for action 1, whatever their outcome, are also posted as the raw Message on
        // event 20008 before the toast.
        if (msg.arg2 == 1) {
            EventBus.getInstance().post(20008, msg);
        }
        String text = ShareActions.getActionName(msg.arg2);
        switch (msg.arg1) {
            case 1:
                // 成功
                text = text + "成功";
                break;
            case 2:
                // 失败
                if (msg.obj != null && msg.obj instanceof Throwable) {
                    // WeChat client errors are matched by simple class name and shown as one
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
                // Errors and cancels post a failed ActionResult for the platform id on event
                // 51074. Successes post none here, because action 9 posts its success ActionResult
                // directly from onComplete.
                EventBus.getInstance().post(51074,
                        new ShareDialog.ActionResult(false, msg.what));
                break;
            case 3:
                // 取消
                text = text + "取消";
                EventBus.getInstance().post(51074,
                        new ShareDialog.ActionResult(false, msg.what));
                break;
        }
        ToastBuilder.with(context)
                .setText(text)
                .show();
        return false;
    }
}
