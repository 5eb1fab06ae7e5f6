/*
 * Describes an emoji package parsed from a server response and carries its client-side download
 * state. State and progress live in this object, and each change is pushed synchronously to the
 * registered listeners. beginDownload, pauseDownload and resumeDownload hand the package, or only
 * its id, to the shared EmojiDownloadPool. deleteLocal detaches the package from the current
 * user's cache and manager.
 */
package com.garvolio.oops.emoji.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.emoji.EmojiCache;
import com.garvolio.oops.emoji.EmojiDownloadPool;
import com.garvolio.oops.emoji.EmojiManager;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class EmojiPackage extends Resp {

    // ID
    public int id;

    // 表情包类型
    public int type;

    // 是否购买
    @JSONField(name = "is_buy")
    public int purchased;

    // 售卖价格
    public int price;

    // 1 表示需要付费 0表示不需要付费
    public int pay_type;

    // 表情包内表情
    @JSONField(name = "small_url")
    public List<EmojiInfo> emojiList;

    //发行方信息
    public EmojiAuthor author;

    // 名称
    public String name;

    // 描述
    public String desc;

    // 大小
    public String size;

    // 缩略图URL
    @JSONField(name = "cover_url")
    public String coverUrl;

    // 下载包的URL
    @JSONField(name = "down_url")
    public String downUrl;

    public boolean builtin = false;

    public boolean downloaded = false;

    public enum DownloadState {
        Invalid,
        WithCost,
        Ready,      // ready to start
        Pending,    // wait to start
        Downloading,
        Paused,
        Failed,
        Finished;
    }

    /**
     * Callbacks run on the thread that calls the setter, once for each registered entry, and only
     * when the value actually changes.
     */
    public interface DownloadStateListener {
        void onDownloadProgressChanged(int progress);

        void onDownloadStateChanged(DownloadState state);
    }

    private DownloadState downloadState = DownloadState.Invalid;
    private int downloadProgress = 0;

    /**
     * Setting the current state again does nothing, so listeners never receive the same state
     * twice in a row.
     */
    public void setDownloadState(DownloadState state) {
        if (downloadState != state) {
            downloadState = state;
            if (listenerList != null) {
                for (DownloadStateListener l : listenerList) {
                    l.onDownloadStateChanged(downloadState);
                }
            }
        }
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    /**
     * Progress only moves forward: with 40 stored, a report of 30 is dropped, while 55 is stored
     * and broadcast. Values are passed on without any range check.
     */
    public void setDownloadProgress(int progress) {
        if (downloadProgress < progress) {
            downloadProgress = progress;
            if (listenerList != null) {
                for (DownloadStateListener l : listenerList) {
                    l.onDownloadProgressChanged(downloadProgress);
                }
            }
        }
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }


    /**
     * Stays null until the first registration. Duplicates are allowed, so adding one listener
     * twice gives two callbacks per change, and remove takes out only the first occurrence.
     */
    private List<DownloadStateListener> listenerList;

    public void setDownloadStateListener(DownloadStateListener listener) {
        // A null listener fails here with junit's AssertionFailedError, so null never enters the
        // list.
        Assert.assertNotNull(listener);
        if (listenerList == null) {
            listenerList = new ArrayList<>();
        }
        listenerList.add(listener);
    }

    public void removeDownloadStateListener(DownloadStateListener listener) {
        if (listenerList != null) {
            listenerList.remove(listener);
        }
    }

    public void beginDownload() {
        // Written directly instead of through setDownloadProgress, because the setter would ignore
        // a lower value. Listeners are not told about this reset.
        downloadProgress = 0;
        EmojiDownloadPool.getInstance().enqueue(this);
    }

    public void pauseDownload() {
        // Pause and resume address the pool by package id, while enqueue receives the whole
        // object.
        EmojiDownloadPool.getInstance().pause(id);
    }

    public void resumeDownload() {
        EmojiDownloadPool.getInstance().resume(id);
    }

    public String getTypeStr() {
        // Type 0 means animated; every other value is reported as static.
        return type == 0 ? "动画" : "静态";
    }

    /**
     * Acts on the current uid from AccountManager. The cache entry is removed first, then the
     * manager's copy, and notifyChanged comes last, so the change is announced only after both
     * removals.
     */
    public void deleteLocal() {
        int uid = AccountManager.getInstance().getUid();

        EmojiCache.removeUserFromPackage(id, uid);

        EmojiManager manager = EmojiManager.getInstance(uid);
        manager.removeUserPackage(this);

        manager.notifyChanged(id);
    }
}
