/*
 * Per-user emoji package manager: one shared instance, rebuilt when the uid changes, holds the
 * full catalog fetched once from the server and the user's local packages loaded from EmojiCache.
 * Requests go through SignedHttpClient, and inner handlers merge each reply into the cached
 * catalog before passing the outcome to listener callbacks. Each catalog entry's download state
 * comes from whether the user has it locally, its price and its purchase flag. Observers are
 * notified with a package id, or -1 for a full reload.
 */
package com.garvolio.oops.emoji;

import android.util.Log;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.oops.emoji.model.EmojiPackage;
import com.garvolio.oops.emoji.model.EmojiPackageResult;
import com.garvolio.oops.emoji.model.EmojiPurchaseRecord;
import com.garvolio.oops.emoji.model.PackageList;
import com.garvolio.oops.emoji.model.SmallEmojiInfo;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import junit.framework.Assert;

/**
 * 表情包管理器，管理表情包的获取、下载等
 */
public final class EmojiManager extends Observable {

    private static final String TAG = "EmojiManager";

    /**
     * The single shared instance; getInstance replaces it for a different uid and clear drops it,
     * so cached lists never outlive their user.
     */
    private static EmojiManager instance = null;

    /**
     * 获取EmojiManager的单例，uid变化时重新创建
     */
    public static EmojiManager getInstance(int curUid) {
        com.facebook.common.logging.FLog.i(TAG, "EmojiManager getInst, uid: " + curUid);
        // Example: getInstance(5) twice returns the same object, while a later getInstance(7)
        // builds a new one and discards the fetched catalog, which must then be loaded again.
        if (instance == null || instance.uid != curUid) {
            instance = new EmojiManager(curUid);
        }

        return instance;
    }

    /**
     * 从本地重新加载用户表情包列表并通知观察者
     */
    public static void resetLocal() {
        com.facebook.common.logging.FLog.i(TAG, "EmojiManager resetLocal");
        // No-op before the first getInstance; otherwise the local list is replaced from EmojiCache
        // and observers get -1, meaning no single package.
        if (instance != null) {
            instance.loadUserPackages();
            instance.notifyChanged(-1);
        }
    }

    public static void clear() {
        com.facebook.common.logging.FLog.i(TAG, "EmojiManager clear");
        instance = null;
    }

    private int uid;
    /**
     * Full catalog from the server; null until the first successful LIST_ALL reply and never
     * replaced after that for this instance.
     */
    private PackageList packageList;
    /**
     * The user's local packages from EmojiCache; add and remove change it under the instance lock
     * and keep total in step with the list.
     */
    private PackageList userPackageList;

    /**
     * 获取当前用户的uid
     */
    public final int getUid() {
        return uid;
    }

    /**
     * 通过网络获取全部表情包列表（包括未购买/下载），如果此前已成功得到，则立即返回
     */
    public final void loadPackageList(PackageListListener listener) {
        // The cached path answers synchronously on the caller's thread; calls made before the
        // first reply all hit the network, and only the first successful reply is cached.
        if (packageList != null) {
            listener.onSuccess(packageList);
        } else {
            SignedHttpClient shc = SignedHttpClient.create();
            PackageListResponseHandler handler = new PackageListResponseHandler(FetchType.LIST_ALL, listener);
            CommonParams params = new CommonParams();
            params.setSignEnabled(true);
            // A single request for up to 100 entries from position 0; no further pages are
            // requested.
            params.put("start", 0);
            params.put("count", 100);

            shc.get("api/fans/emoji/package/list", params, handler);
        }
    }

    /**
     * 加载用户已购买的表情包列表
     */
    public static RequestHandle loadPurchasedPackages(JsonHttpHandler<EmojiPurchaseRecord> listener) {
        // No caching or merging into the catalog: the caller's handler gets the raw purchase
        // record, and the returned handle lets the caller cancel.
        SignedHttpClient shc = SignedHttpClient.create();
        CommonParams params = new CommonParams();

        return shc.get("api/fans/emoji/mine", params, listener);
    }

    /**
     * 获取一个表情包完整信息（含表情列表），如果此前已加载到内存中，则立即返回
     */
    public final void loadPackage(int pkgId, EmojiPackageListener listener) {
        EmojiPackage r = findPackage(pkgId);

        // Served from memory only when the package is cataloged and its emoji list is already
        // filled; otherwise it is fetched and OnePackageResponseHandler fills the catalog entry.
        if (!(r == null || r.emojiList == null)) {
            EmojiPackageResult ep = new EmojiPackageResult();
            ep.emojiPackage = r;
            listener.onSuccess(ep);
        } else {
            SignedHttpClient shc = SignedHttpClient.create();
            OnePackageResponseHandler handler = new OnePackageResponseHandler(
                    FetchType.ONE_WITH_EMOJIS, listener);
            CommonParams params = new CommonParams();
            params.setSignEnabled(true);
            params.put("package_id", pkgId);
            shc.get("api/fans/emoji/package/one", params, handler);
        }
    }

    /**
     * 下载一个表情包
     */
    public final DownloadListener downloadPackage(int pkgId, ProgressCallback callback) {
        EmojiPackage ep = findPackage(pkgId);
        // Precondition: the package must already be in the catalog, so loadPackageList must have
        // succeeded first; otherwise the assertion throws.
        Assert.assertNotNull(ep);

        CommonParams params = new CommonParams();
        params.setSignEnabled(true);
        params.put("package_id", pkgId);

        // The signed address is stored on the shared catalog entry, and that same entry goes to
        // EmojiCache together with this manager.
        ep.downUrl = SignedHttpClient.signedUrl("api/fans/emoji/package/download", params);

        return EmojiCache.subscribePackage(ep, this, callback);
    }

    /**
     * 获取当前用户本地的表情包列表
     */
    public final PackageList getUserPackageList() {
        return userPackageList;
    }

    /**
     * 从用户表情包列表中查找指定ID的表情包，未找到返回空
     */
    private EmojiPackage findUserPackage(int pkgId) {
        EmojiPackage result = null;

        // Scanned under the instance lock so addUserPackage and removeUserPackage cannot change
        // the list mid-iteration; the first id match wins.
        synchronized (this) {
            for (EmojiPackage p : userPackageList.packages) {
                if (p.id == pkgId) {
                    result = p;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 根据表情标签名获取图片Url
     */
    public static String getEmojiUrl(String tagName) {
        String url = EmojiCache.getGifUrl(tagName);

        // When EmojiCache has no GIF address for the tag, an address built from the tag name with
        // signing disabled is used instead.
        if (url == null) {
            CommonParams params = new CommonParams();
            params.put("name", tagName);
            params.setSignEnabled(false);
            params.closeParams();

            url = SignedHttpClient.signedUrl("api/fans/emoji/one", params);
        }

        return url;
    }

    /**
     * 获取类目表情列表
     */
    public static List<SmallEmojiInfo> getSmallEmojiList() {
        return EmojiCache.getSmallEmojis();
    }

    /**
     * 根据表情标签名称查找类目表情下标
     */
    public static int getSmallEmojiIndex(String emojiTagName) {
        return EmojiCache.getSmallEmojiResId(emojiTagName);
    }


    /**
     * 获取某个作者的表情包列表
     */
    public final void loadAuthorPackages(int authorId, PackageListListener listener) {
        SignedHttpClient shc = SignedHttpClient.create();
        CommonParams params = new CommonParams();
        params.setSignEnabled(true);
        // Always goes to the network; the handler keeps only packages also in the catalog, so with
        // no catalog loaded the listener gets an empty list.
        params.put("author_id", authorId);

        PackageListResponseHandler handler = new PackageListResponseHandler(
                FetchType.LIST_BY_AUTHOR, listener);
        shc.get("api/fans/emoji/author", params, handler);
    }

    /**
     * 根据本地已购买表情包列表，更新单个下载对象（EmojiPackage）的下载状态
     */
    public final void updateDownloadState(EmojiPackage emojiPackage) {
        // A local copy wins over cost. Example: price 300 with purchased 0 gives WithCost; price
        // 0, or purchased 1, gives Ready; a package found locally is Finished whatever its price.
        // A null argument is ignored.
        if (emojiPackage != null) {
            EmojiPackage localPkg = findUserPackage(emojiPackage.id);

            if (localPkg != null) {
                // 本地已有此表情包
                emojiPackage.setDownloadState(EmojiPackage.DownloadState.Finished);
            } else if (emojiPackage.price != 0 && emojiPackage.purchased != 1) {
                // 需付费表情包，并且用户尚未购买
                emojiPackage.setDownloadState(EmojiPackage.DownloadState.WithCost);
            } else {
                // 免费表情包，或者用户已购买
                emojiPackage.setDownloadState(EmojiPackage.DownloadState.Ready);
            }
        }
    }

    /**
     * 在packageList中按ID查找表情包，未找到时返回空
     */
    private EmojiPackage findPackage(int pkgId) {
        EmojiPackage result = null;

        // Returns null while the catalog is not loaded, the same as for an unknown id.
        if (packageList != null) {
            synchronized (this) {
                for (EmojiPackage p : packageList.packages) {
                    if (p.id == pkgId) {
                        result = p;
                        break;
                    }
                }
            }
        }
        return result;
    }

    private EmojiManager(int curUid) {
        com.facebook.common.logging.FLog.i(TAG, "EmojiManager, uid: " + curUid);
        this.uid = curUid;
        loadUserPackages();
    }

    /**
     * 从本地加载当前用户的表情包列表
     */
    private void loadUserPackages() {
        userPackageList = EmojiCache.getPackages(uid);
    }

    public final void addUserPackage(EmojiPackage emojiPackage) {
        synchronized (this) {
            // Appended with no duplicate check; the catalog entry's state is left as is and
            // observers are not notified.
            userPackageList.packages.add(emojiPackage);
            userPackageList.total++;
        }
    }

    public final void removeUserPackage(EmojiPackage emojiPackage) {
        boolean result;
        synchronized (this) {
            result = userPackageList.packages.remove(emojiPackage);
            if (result) {
                userPackageList.total--;
            }
        }
        if (result) {

            // 将原有的表情状态为可下载
            EmojiPackage pkg = findPackage(emojiPackage.id);
            if (pkg != null) {
                pkg.setDownloadState(EmojiPackage.DownloadState.Ready);
            }
        }
    }

    /**
     * 通知观察者，进行变更消息推送
     */
    public final void notifyChanged(int packageId) {
        // Observable.notifyObservers does nothing unless the changed flag is set first; the id
        // reaches each observer as the update argument.
        setChanged();
        notifyObservers(packageId);
    }

    /**
     * Int tags passed to the response handlers; onOk branches on them to choose how a reply is
     * merged into the catalog.
     */
    private static final class FetchType {

        protected FetchType() {

        }

        public static final int LIST_ALL = 1;
        public static final int LIST_BY_AUTHOR = 2;
        public static final int LIST_PURCHASED = 3;
        public static final int ONE_WITH_EMOJIS = 4;
        public static final int ONE_PURCHASE_STATUS = 5;
    }

    /**
     * Inner, not static, so its callbacks read and write the manager's catalog; each failure kind
     * maps to one listener method, and a null listener is allowed.
     */
    private final class PackageListResponseHandler extends JsonHttpHandler<PackageList> {

        private PackageListListener listener;
        private int fetchType;

        @Override
        public final boolean isNullResult(PackageList object) {
            // A null result, a missing list or an empty list all count as empty, and onEmpty is
            // reported here before returning.
            boolean result = (object == null || object.packages == null || object.packages.size() <= 0);

            if (result) {
                if (listener != null) {
                    listener.onEmpty();
                }
            }
            return result;
        }

        @Override
        public final void onFailedByServerIO() {
            if (listener != null) {
                listener.onServerIOFailure();
            }
        }

        @Override
        public final void onFailedByServerResponse(int statusCode, String rawString, PackageList object) {
            if (listener != null) {
                listener.onServerFailure();
            }
        }

        @Override
        public final void onFailedByNoValidNetwork() {
            if (listener != null) {
                listener.onNoValidNetwork();
            }
        }

        @Override
        public final void onOk(PackageList result) {
            Log.i(TAG, "getEmojiPackageList:onOk, total: " + result.total);

            // A reply without a package list calls no listener method at all.
            if (result.packages != null) {
                // Only the first full-list reply is kept: each package gets its state from the
                // local list before the catalog is set, so later LIST_ALL replies reach the
                // listener without states being set.
                if (packageList == null && fetchType == FetchType.LIST_ALL) {
                    for (EmojiPackage p : result.packages) {
                        updateDownloadState(p);
                    }
                    packageList = result;
                }
                // Author results are replaced by the catalog's own objects so state and emoji
                // lists are shared. Example: the server returns ids 3 and 8 and only 3 is
                // cataloged, so the listener gets one package and total 1.
                if (fetchType == FetchType.LIST_BY_AUTHOR) {
                    List<EmojiPackage> downPackages = new ArrayList<EmojiPackage>();
                    for (EmojiPackage p : result.packages) {
                        EmojiPackage dp = findPackage(p.id);
                        if (dp != null) {
                            downPackages.add(dp);
                        }
                    }
                    result.packages = downPackages;
                    result.total = downPackages.size();
                }
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }
        }

        public PackageListResponseHandler(int fetchType, PackageListListener l) {
            this.listener = l;
            this.fetchType = fetchType;
        }
    }


    /**
     * Handles one package; a null result or a nonzero dm_error counts as null, and unlike the list
     * handler this calls no listener method for it.
     */
    private final class OnePackageResponseHandler extends JsonHttpHandler<EmojiPackageResult> {

        private EmojiPackageListener listener;
        private int fetchType;

        @Override
        public final boolean isNullResult(EmojiPackageResult object) {

            return (object == null || object.dm_error != 0);
        }

        @Override
        public final void onFailedByServerIO() {
            if (listener != null) {
                listener.onServerIOFailure();
            }
        }

        @Override
        public final void onFailedByServerResponse(int statusCode, String rawString, EmojiPackageResult object) {
            if (listener != null) {
                listener.onServerFailure();
            }
        }

        @Override
        public final void onFailedByNoValidNetwork() {
            if (listener != null) {
                listener.onNoValidNetwork();
            }
        }

        @Override
        public final void onOk(EmojiPackageResult result) {
            Log.i(TAG, "getOneEmojiPackage:onOk");

            if (result != null) {
                updateDownloadState(result.emojiPackage);

                if (fetchType == FetchType.ONE_WITH_EMOJIS) {
                    if (packageList != null) {
                        synchronized (EmojiManager.this) {
                            for (EmojiPackage p : packageList.packages) {
                                if (p.id == result.emojiPackage.id) {
                                    // Only missing fields are filled, so an emoji list or author
                                    // already in the catalog is kept, whereas purchase status
                                    // below always overwrites.
                                    if (p.emojiList == null) {
                                        p.emojiList = result.emojiPackage.emojiList;
                                    }
                                    if (p.author == null) {
                                        p.author = result.emojiPackage.author;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else if (fetchType == FetchType.ONE_PURCHASE_STATUS) {
                    if (packageList != null) {
                        synchronized (EmojiManager.this) {
                            for (EmojiPackage p : packageList.packages) {
                                if (p.id == result.emojiPackage.id) {
                                    p.purchased = result.emojiPackage.purchased;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (listener != null) {
                    // The listener gets the catalog's instance when one exists, so it shares state
                    // with other callers; otherwise it gets the freshly fetched package.
                    EmojiPackage ep = findPackage(result.emojiPackage.id);
                    if (ep != null) {
                        result.emojiPackage = ep;
                    }
                    listener.onSuccess(result);
                }
            }
        }

        public OnePackageResponseHandler(int fetchType, EmojiPackageListener l) {
            this.listener = l;
            this.fetchType = fetchType;
        }
    }

    public interface DownloadListener {

        int getStatus();

        int getPercent();

        void onStart();

        void onCancel();

        void onError();

    }

    public interface ProgressCallback {
        public void onProgress(int percent);
    }

    /**
     * onSuccess may run synchronously from loadPackageList when the catalog is cached; onEmpty
     * comes from isNullResult.
     */
    public interface PackageListListener {
        public void onSuccess(PackageList resultList);

        public void onEmpty();

        public void onNoValidNetwork();

        public void onServerFailure();

        public void onServerIOFailure();
    }

    public interface EmojiPackageListener {
        public void onSuccess(EmojiPackageResult resultPackage);

        public void onNoValidNetwork();

        public void onServerFailure();

        public void onServerIOFailure();
    }

}
