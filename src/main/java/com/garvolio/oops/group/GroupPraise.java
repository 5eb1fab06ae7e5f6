/*
 * Sends post praise requests and keeps a local record, per logged-in user, of posts already
 * praised. praisePost looks up a key built from the current uid and post id. If nothing is stored,
 * it calls the praise API. On success, PraiseCallback stores originCount + 1 under that key,
 * commits, and posts event 70007. getPraiseCount reads that stored total back, so a stored value
 * also marks the post as already praised.
 */
package com.garvolio.oops.group;

import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.postandnews.PostNewsApi;

/**
 * 帖子赞的数据处理
 */
public final class GroupPraise {
    private static String PREFIX = "praise_";

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static GroupPraise getInstance() {
        // The holder class is loaded on the first call, so the instance is created lazily and only
        // once.
        return InstanceHolder.instance;
    }

    private GroupPraise() {}

    /**
     * 获取本地记录的某个帖子最后一次点赞后的总数
     *
     * @param pid 帖子ID
     * @return 本地记录的点赞总数, 未登录或没有记录时返回-1
     */
    public static int getPraiseCount(int pid) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return -1;
        }
        return PreferenceWrapper.getInstance().getInt(buildPraiseKey(pid), -1);
    }

    /**
     * 进行点赞
     *
     * @param gid         帖子对应的粉丝圈ID
     * @param pid         帖子ID
     * @param originCount 接口获取的原始点赞数(不包括自己加的)
     */
    public final void praisePost(int gid, int pid, int originCount) {
        boolean praised = false;
        // When logged out, the stored-value check is skipped and praised stays false, so the
        // request is still sent.
        if (AccountManager.getInstance().isLoggedIn() && PreferenceWrapper.getInstance().getInt(buildPraiseKey(pid), -1) != -1) {
            praised = true;
        }

        if (!praised) {
            PostNewsApi.setPostPraise(pid, gid, new PraiseCallback(pid, originCount));
        }
    }

    /**
     * 点赞回调
     */
    private final class PraiseCallback extends JsonHttpHandler<Resp> {

        private int pid = 0;
        private int praiseCount = 0;
        private PraiseListener listener = null;

        public PraiseCallback(int pid, int praiseCount) {
            this.pid = pid;
            this.praiseCount = praiseCount;
        }

        @Override
        public final void onOk(final Resp resp) {
            // Only dm_error 0 records the praise. Any other result stores no key, so a later
            // praisePost sends the request again. For example, originCount 12 stores 13.
            if (resp.dm_error == 0) {
                PreferenceWrapper.getInstance().putInt(buildPraiseKey(pid), praiseCount + 1);
                PreferenceWrapper.getInstance().commit();
                EventBus.getInstance().post(70007, (Object) null);
            }
        }
    }

    /**
     * 点赞接口
     */
    public interface PraiseListener {

    }

    /**
     * @param pid 帖子ID
     * @return 用于记录点赞的KEY
     */
    private static String buildPraiseKey(int pid) {
        // The uid keeps separate records for each account on one device. For example, uid 5 and
        // pid 9 give the key praise__uid_5_pid_9.
        return PREFIX + "_uid_" + AccountManager.getInstance().getUid() + "_pid_" + pid;
    }

    /**
     * 用于实现单例的持有类
     */
    private static final class InstanceHolder {

        /**
         * 单例
         */
        private static GroupPraise instance = new GroupPraise();
    }
}
