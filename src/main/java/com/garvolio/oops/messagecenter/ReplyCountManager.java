package com.garvolio.oops.messagecenter;

import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.postandnews.pojo.ReplyItem;
import com.garvolio.oops.postandnews.pojo.ReplyList;

/**
 * Counts the replies to the user that have not been looked at. The newest replies are fetched
 * from the reply list; those whose reply id (fid) is above the last one the user saw are unread.
 * Each change of the count posts event 80006.
 */
public final class ReplyCountManager {
    private static final String KEY_LAST_READ_FID = "reply_last_read_fid";
    private static final int CHECK_COUNT = 30;
    private static ReplyCountManager instance;

    private volatile int unreadCount;
    /** Highest reply id seen in the last fetch; clearCounts marks everything up to it read. */
    private volatile int newestFid;

    public static synchronized ReplyCountManager getInstance() {
        if (instance == null) {
            instance = new ReplyCountManager();
        }
        return instance;
    }

    private ReplyCountManager() {
    }

    /** Fetches the newest replies and recounts the unread ones. */
    public void refreshReplyCount() {
        GroupApi.getUserReplies(CHECK_COUNT, 0, new JsonHttpHandler<ReplyList>() {
            @Override
            public void onOk(ReplyList replyList) {
                int lastRead = PreferenceWrapper.getInstance().getInt(KEY_LAST_READ_FID, 0);
                int count = 0;
                int newest = newestFid;
                if (replyList != null && replyList.reply_list != null) {
                    for (ReplyItem item : replyList.reply_list) {
                        if (item == null) {
                            continue;
                        }
                        if (item.fid > lastRead) {
                            count++;
                        }
                        if (item.fid > newest) {
                            newest = item.fid;
                        }
                    }
                }
                newestFid = newest;
                unreadCount = count;
                EventBus.getInstance().post(80006, count);
            }
        });
    }

    public int getTotalUnreadReplyCount() {
        return unreadCount;
    }

    /** The reply list has been shown: every reply fetched so far counts as read. */
    public void clearCounts() {
        if (newestFid > PreferenceWrapper.getInstance().getInt(KEY_LAST_READ_FID, 0)) {
            PreferenceWrapper.getInstance().putInt(KEY_LAST_READ_FID, newestFid);
        }
        unreadCount = 0;
        EventBus.getInstance().post(80006, 0);
    }
}
