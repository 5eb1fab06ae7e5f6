/*
 * Turns app content into a ShareObject, gets its thumbnail into a local file, passes it to a
 * platform share and reports a finished share to the server. buildShareObject fills fields
 * according to the runtime type of its argument and calls setImageInfo, which sets imageUrl and
 * imageFileName. prepareShareImage reads those two fields to find or download the picture, sets
 * imagePath and then calls back. shareWithCallback and shareWithListener both go through
 * dispatchShare, whose parameter builders copy imagePath only when it is non-blank.
 * handleShareSuccess sends a task report, and the static response handler shows toasts and posts
 * an event.
 */
package com.garvolio.oops.share;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.url.BitmapLoadListener;
import com.garvolio.infrastructure.image.url.ImageDisplayHelper;
import com.garvolio.infrastructure.image.url.request.DisplayRequest;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.util.Md5Util;
import com.garvolio.infrastructure.util.PromoGate;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.FileUtils;
import com.garvolio.oops.common.ServiceInfoManager;
import com.garvolio.oops.common.ShareTaskRequest;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.ShareQuery;
import com.garvolio.oops.group.model.PhotoData;
import com.garvolio.oops.group.pojo.BasicGroupInfo;
import com.garvolio.oops.liveroom.model.RoomShareModel;
import com.garvolio.oops.plaza.pojo.RankGroupInfo;
import com.garvolio.oops.postandnews.pojo.Post;
import com.garvolio.oops.poster.api.PosterApi;
import com.garvolio.oops.poster.model.ExhibitPoster;
import com.garvolio.oops.poster.model.PersonalPoster;
import com.garvolio.oops.poster.model.PopularExhibitPoster;
import com.garvolio.oops.raisefund.pojo.RaiseFundInfo;
import com.garvolio.oops.search.pojo.Star;
import com.garvolio.oops.share.model.ImageShareModel;
import com.garvolio.oops.share.model.ShareObject;
import com.garvolio.oops.topic.pojo.TopicInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享辅助
 */
public final class ShareHelper {

    /**
     * Fallback thumbnail on the web server. buildShareObject uses it when no picture is found, and
     * prepareShareImage compares file names against it to reuse a saved copy.
     */
    private static final String defaultIconUrl = ServiceInfoManager.getServer().web_url + "app/web/templates/share/images/icon.png";


    /**
     * 构造分享对象
     */
    public static ShareObject buildShareObject(Object shareObj) {
        // Starts as a fresh object that each branch below fills in. An argument of no listed type,
        // including null, yields an object with only the default image set.
        ShareObject object = new ShareObject();
        if (shareObj instanceof ShareObject) {
            // A ShareObject passed in is returned as the same reference, so its image fields are
            // rewritten in place. A blank imageUrl is replaced by the default icon.
            object = (ShareObject) shareObj;
            if (StringUtils.isBlank(object.imageUrl)) {
                setImageInfo(object, defaultIconUrl);
            } else {
                setImageInfo(object, object.imageUrl);
            }
        } else if (shareObj instanceof Post) {
            Post shareData = (Post) shareObj;
            // The share type numbers set in these branches are read later. handleShareSuccess
            // branches on 2 and 6, and buildPlatformParams treats 5 as a share without a link.
            object.shareType = 1;
            object.id        = shareData.pid;
            object.desc      = shareData.content;
            object.title     = shareData.title;
            // The post link has the form web_url + n/<pid>/<gid>; for example, pid 12 and gid 3
            // give .../n/12/3.
            object.shareUrl  = ServiceInfoManager.getServer().web_url + "n/" + shareData.pid + "/" + shareData.gid;
            if (shareData.pic != null && shareData.pic.size() > 0 && StringUtils.isNotBlank(shareData.pic.get(0))) {
                setImageInfo(object, shareData.pic.get(0));
            }
        }
        else if (shareObj instanceof PersonalPoster || shareObj instanceof PopularExhibitPoster) {
            // Both poster classes are read through the ExhibitPoster cast, and the poster's own
            // url becomes the share link.
            ExhibitPoster shareData = (ExhibitPoster) shareObj;
            object.shareType = 2;
            object.id        = shareData.id;
            object.desc      = shareData.description;
            object.title     = shareData.title;
            object.shareUrl  = shareData.url;
            if (shareData.thumb != null && StringUtils.isNotBlank(shareData.thumb)) {
                setImageInfo(object, shareData.thumb);
            }
        }
        else if (shareObj instanceof BasicGroupInfo) {
            BasicGroupInfo shareData = (BasicGroupInfo) shareObj;
            object.shareType = 4;
            object.id        = shareData.gid;
            // During the promotion window, this branch and the ranked-group branch replace the
            // welcome text with the anniversary report text and a title built from the group name.
            if(PromoGate.isPromoPeriod()){
                //安利周年庆
                object.desc   = "偶扑一岁了，看看咱团一年的安利报告吧!";
                object.title = PromoGate.quoteWithMessage(shareData.group_name);
            } else {
                object.desc      = "欢迎你加入[" + shareData.group_name + "]";
                object.title     = "欢迎你加入[" + shareData.group_name + "]";
            }

            // The group link comes from CommonUtils.buildGroupUrl with the gid; the ranked-group
            // branch builds its link the same way.
            object.shareUrl = CommonUtils.buildGroupUrl(shareData.gid);
            if (StringUtils.isNotBlank(shareData.group_logo)) {
                setImageInfo(object, shareData.group_logo);
            }
        }
        else if (shareObj instanceof ImageShareModel){
            ImageShareModel shareData = (ImageShareModel) shareObj;
            object.shareType = 5;
            // An image share links to the site root. Type 5 later makes buildPlatformParams send
            // it without a URL.
            object.shareUrl  = ServiceInfoManager.getServer().web_url;
            if (StringUtils.isNotBlank(shareData.imageUrl)) {
                setImageInfo(object, shareData.imageUrl);
            }
        }
        else if (shareObj instanceof PhotoData) {
            PhotoData shareData = (PhotoData) shareObj;
            object.shareType = 5;
            // The photo URL serves as both the link and the picture.
            object.shareUrl = shareData.url;
            if (StringUtils.isNotBlank(shareData.url)) {
                setImageInfo(object, shareData.url);
            }
        }
        else if (shareObj instanceof RankGroupInfo) {
            RankGroupInfo shareData = (RankGroupInfo) shareObj;
            object.shareType = 6;
            object.id = shareData.gid;
            if(PromoGate.isPromoPeriod()){
                //安利周年庆
                object.desc   = "偶扑一岁了，看看咱团一年的安利报告吧!";
                object.title = PromoGate.quoteWithMessage(shareData.group_name);
            } else {
                object.desc   = "加入我们，来为你喜爱的爱豆应援吧";
                // The title shows ranklistNumber + 1, so a stored 0 reads as place 1 and a stored
                // 4 as place 5.
                object.title  = String.format("我正在为“%s团”打榜，当前排第%d名", shareData.group_name, shareData.ranklistNumber + 1);
            }
            object.shareUrl = CommonUtils.buildGroupUrl(shareData.gid);
            // imageUrl is first set raw and then normalised by setImageInfo when non-blank. A
            // blank logo leaves it blank, so the default icon is applied at the end.
            object.imageUrl = shareData.group_logo;
            if (StringUtils.isNotBlank(shareData.group_logo)) {
                setImageInfo(object, shareData.group_logo);
            }
        } else if (shareObj instanceof RoomShareModel) {
            try {
                RoomShareModel shareData = (RoomShareModel) shareObj;
                object.shareType = 7;
                // If roomId does not parse as an integer, the catch skips the remaining fields.
                // The object keeps type 7 with no title, text or link, and gets the default icon
                // below.
                object.id = Integer.parseInt(shareData.roomId);
                object.title = shareData.shareTitle;
                object.desc = shareData.shareContent;
                object.imageUrl = shareData.starAvatar;
                object.shareUrl = ServiceInfoManager.getServer().web_url + "r/" + shareData.roomId;
                if (StringUtils.isNotBlank(shareData.starAvatar)) {
                    setImageInfo(object, shareData.starAvatar);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (shareObj instanceof RaiseFundInfo) {
            try {
                RaiseFundInfo shareData = (RaiseFundInfo) shareObj;
                object.shareType = 8;
                object.id = shareData.rid;
                object.title = shareData.title;
                StringBuffer buf = new StringBuffer();
                buf.append("嘿，就差你啦！快来偶扑为我们助力吧！");
                if (shareData.raisedMoney > 0) {
                    // raisedMoney is divided by 100 as a float, so 1250 appears as 12.5 followed
                    // by yuan. A value of zero or less leaves out the amount sentence.
                    buf.append("已募集到").append(shareData.raisedMoney / 100.0f).append("元啦！");
                }
                buf.append("为偶像应援，有你才完美！");
                object.desc = buf.toString();
                object.imageUrl = shareData.raisePic;
                object.shareUrl = ServiceInfoManager.getServer().web_url + "y/" + shareData.rid;
                if (StringUtils.isNotBlank(shareData.raisePic)) {
                    setImageInfo(object, shareData.raisePic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (shareObj instanceof TopicInfo) {
            try {
                TopicInfo shareData = (TopicInfo) shareObj;
                if (shareData != null) {
                    object.shareType = 9;
                    object.title = "#" + shareData.name + "#";
                    object.desc = shareData.desc;
                    object.imageUrl = shareData.pic;
                    // The topic link ends in the lower-case MD5 hex of the topic name's bytes,
                    // encoded in the platform default charset.
                    object.shareUrl = ServiceInfoManager.getServer().web_url + "k/" +
                        Md5Util.md5Hex(shareData.name.getBytes()).toLowerCase();
                    if (StringUtils.isNotBlank(shareData.pic)) {
                        setImageInfo(object, shareData.pic);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (shareObj instanceof Star) {
            try {
                Star shareData = (Star) shareObj;
                if (null != shareData) {
                    object.shareType = 10;
                    object.title = String.format("%s的主页，%s的粉丝团就在偶扑集合！", shareData.getName(), shareData.getName());
                    object.desc = String.format("%s在偶扑已经入驻N个粉丝团了，追星就在偶扑！各种活动，福利等着你。", shareData.getName());
                    object.imageUrl = shareData.getPicture();
                    // The title and text repeat the star's name twice and once. The link is built
                    // by CommonUtils.buildDynamicUrl from the star id.
                    object.shareUrl = CommonUtils.buildDynamicUrl(shareData.getStar_Id());
                    if (StringUtils.isNotBlank(shareData.getPicture())) {
                        setImageInfo(object, shareData.getPicture());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Any branch that left imageUrl blank gets the default icon here, including an unknown
        // type or an exception caught before imageUrl was set. A passed-in ShareObject is skipped
        // because the first branch already handled its image.
        if (!(shareObj instanceof ShareObject) && StringUtils.isBlank(object.imageUrl)) {
            setImageInfo(object, defaultIconUrl);
        }

        return object;
    }

    /**
     * Type 6 goes straight to the fans task endpoint. Type 2 reports the poster first and then
     * runs the normal share task. Any other positive type runs the normal share task. Null, or a
     * type of 0 or less, only shows the success toast.
     */
    public static void handleShareSuccess(ShareObject shareObject) {
        LogHub.debug();
        if (shareObject != null && shareObject.shareType > 0) {
            if (shareObject.shareType == 6) {
                // 打榜分享任务
                CommonParams params = new CommonParams();
                // The request carries the share type and the group id that the ranked-group branch
                // stored in id.
                params.put("type", shareObject.shareType);
                params.put("gid", shareObject.id);
                SignedHttpClient.getInstance().request("api/fans/task/share", params, ShareHelper.shareResultCallback);

            } else if (shareObject.shareType == 2) {
                // 给请求海报 分享任务
                PosterApi.reportShare(shareObject.id, new PosterApi.PosterCallback() {
                        @Override
                        public void onError(String msg) {
                        }

                        @Override
                        public void onResult(Object result) {
                            // Event 10003 carries the poster id as an Integer to subscribers on
                            // the app event bus.
                            EventBus.getInstance().post(10003, Integer.valueOf(shareObject.id));

                            // 普通分享任务
                            ShareTaskRequest.requestShareTask(shareObject.shareType, ShareHelper.shareResultCallback);
                        }
                    }
                );

            } else {
                // 普通分享任务
                ShareTaskRequest.requestShareTask(shareObject.shareType, ShareHelper.shareResultCallback);
            }
        } else {
            if (shareObject == null) {
                LogHub.debug();
            } else {
                new StringBuilder("share shareSuccessHandle mShareObj.shareType:").append(shareObject.shareType);
                LogHub.debug();
            }
            ToastBuilder.with(AppRuntime.getAppContext()).setText("分享成功").show();
        }
    }

    /**
     * Tries to give the share object a local thumbnail file before sharing, then calls back with
     * the same object. It expects imageFileName and imageUrl to have been filled by
     * buildShareObject.
     */
    public static void prepareShareImage(final ShareObject shareObj, final ShareObjectCallback callback) {
        // 下载分享的缩略图
        String imagePath = AppRuntime.getStoragePaths().imageDir + File.separator + shareObj.imageFileName;

        // Shortcut for the default icon only. If the file name matches the end of the default URL
        // and a copy is already in the image directory, nothing is downloaded and the callback
        // runs at once on the calling thread.
        if (defaultIconUrl.endsWith(shareObj.imageFileName) && FileUtils.exists(imagePath)) {
            shareObj.imagePath = imagePath;
            callback.onShareObjectReady(shareObj);
        } else {
            // Otherwise the image is preloaded through the image loader. The loaded, failed and
            // cancelled outcomes each call the callback when it is non-null, so the share flow
            // continues.
            DisplayRequest request = new DisplayRequest(shareObj.imageUrl);
            request.listener = new BitmapLoadListener() {
                @Override
                public void onBitmapLoaded(Bitmap loadedImage, String imageUri) {
                    // The path comes from the loader's disk cache entry for this URI, so the
                    // shared file is the cached copy rather than one in the image directory.
                    String fileName = ImageLoader.getInstance().getDiskCache().get(imageUri).getPath();
                    if (shareObj != null && StringUtils.isNotBlank(fileName)) {
                        // 保存分享缩略图到本地
                        File file = new File(fileName);
                        // When the cache entry has no file on disk, the decoded bitmap is written
                        // there as a quality-100 PNG. A cache file that already exists is used as
                        // it is.
                        if (!file.exists() && !TextUtils.isEmpty(fileName)) {
                            file = new File(fileName);
                            if (file.exists()) {
                                file.delete();
                            }

                            FileOutputStream outStream = null;
                            try {
                                outStream = new FileOutputStream(file);
                                loadedImage.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                                outStream.flush();
                                outStream.close();
                            } catch (Exception e) {
                                LogHub.error();
                            } finally {
                                try {
                                    if (outStream != null) {
                                        outStream.close();
                                    }
                                } catch (IOException e) {
                                    LogHub.error();
                                }
                            }
                        }

                        // imagePath points at the cache path, whether the file was written here or
                        // already existed.
                        shareObj.imagePath = fileName;
                    }

                    if (callback != null) {
                        callback.onShareObjectReady(shareObj);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure the object is passed on unchanged, so the share proceeds with
                    // whatever imagePath it already had.
                    super.onLoadingFailed(imageUri, view, failReason);
                    if (callback != null) {
                        callback.onShareObjectReady(shareObj);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // Cancellation is handled like failure: the callback still receives the object
                    // so the caller is not left waiting.
                    super.onLoadingCancelled(imageUri, view);

                    if (callback != null) {
                        callback.onShareObjectReady(shareObj);
                    }
                }
            };

            ImageDisplayHelper.preload(request);
        }
    }

    /**
     * Passes true for the preventListener flag and no platform listener. It then calls
     * callback.onReady after the platform share call returns.
     */
    public static void shareWithCallback(final ShareObject shareObj, final int shareAction, DelayCallback callback) {
        dispatchShare(shareObj, shareAction, true, callback, null);
    }

    /**
     * Shares with a caller-supplied platform listener and flag, without a ready callback.
     */
    public static void shareWithListener(final ShareObject shareObj, final int shareAction, boolean preventListener, PlatformActionListener l) {
        dispatchShare(shareObj, shareAction, preventListener, null, l);
    }

    private static void dispatchShare(final ShareObject shareObj, final int shareAction, boolean preventListener
        , DelayCallback callback, PlatformActionListener l) {
        // Action codes map to SharePlatformManager targets: 1→2, 2→1, 3→0, 5→3, 4→4. Any other code
        // shares nothing, but the callback still fires.
        switch (shareAction) {
            case 1: {
                // Actions 1 and 2 use the same builder. Action 1 passes true, which leaves the
                // body text unset, while action 2 includes the text.
                final Platform.ShareParams sp = buildPlatformParams(shareObj, true);
                SharePlatformManager.getInstance().share(2, sp, l, preventListener);
                break;
            }
            case 2: {
                final Platform.ShareParams sp = buildPlatformParams(shareObj, false);
                SharePlatformManager.getInstance().share(1, sp, l, preventListener);
                break;
            }
            case 3: {
                final Platform.ShareParams sp = new Platform.ShareParams();
                // Action 3 builds a single text from an @ prefix, the bracketed title and up to 30
                // characters of desc, then the link. A 40-character desc is cut to its first 30
                // characters plus three dots. A blank desc gives only the title, and a blank title
                // falls back to the default title.
                String desc = "@偶扑 ";
                if (StringUtils.isNotBlank(shareObj.desc)) {
                    desc += "「";
                    desc += StringUtils.isNotBlank(shareObj.title) ? shareObj.title : "偶扑分享!";
                    desc += "」";
                    desc += shareObj.desc.length() > 30 ? shareObj.desc.substring(0, 30).concat("...") : shareObj.desc;
                } else {
                    desc += StringUtils.isNotBlank(shareObj.title) ? shareObj.title : "偶扑分享!";
                }
                // shareUrl must be non-null here, because String.concat throws on a null argument.
                desc += " 查看详情:".concat(shareObj.shareUrl);
                sp.setText(desc);

                if(StringUtils.isNotBlank(shareObj.imagePath)){
                    sp.setImagePath(shareObj.imagePath);
                }

                SharePlatformManager.getInstance().share(0, sp, l, preventListener);
                break;
            }
            case 5: {
                Platform.ShareParams sp = buildSiteParams(shareObj, false);
                SharePlatformManager.getInstance().share(3, sp, l, preventListener);
                break;
            }
            case 4: {
                Platform.ShareParams sp = buildSiteParams(shareObj, true);
                SharePlatformManager.getInstance().share(4, sp, l, preventListener);
                break;
            }
        }

        // The callback runs for every action code, including codes that share nothing, and does
        // not wait for the platform result.
        if (callback != null) {
            callback.onReady();
        }
    }

    /**
     * A true hasText leaves the text unset. Share type 5 is sent as platform share type 2 without
     * a URL; every other type is sent as type 4 with shareUrl as the link.
     */
    private static Platform.ShareParams buildPlatformParams(ShareObject shareObj, boolean hasText) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(StringUtils.isNotBlank(shareObj.title) ? shareObj.title : "偶扑分享!");
        if (!hasText) {
            sp.setText(StringUtils.isNotBlank(shareObj.desc) ? shareObj.desc : "偶扑oops!");
        }
        if (shareObj.shareType == 5) {
            sp.setShareType(2);
        } else {
            sp.setShareType(4);
            sp.setUrl(shareObj.shareUrl);
        }
        if(StringUtils.isNotBlank(shareObj.imagePath)){
            sp.setImagePath(shareObj.imagePath);
        }
        return sp;
    }

    /**
     * A true hasDetail adds the site name and the server web URL as the site link. Action 4 passes
     * true and action 5 passes false.
     */
    private static Platform.ShareParams buildSiteParams(ShareObject shareObj, boolean hasDetail) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(StringUtils.isNotBlank(shareObj.title) ? shareObj.title : "偶扑分享!");
        sp.setTitleUrl(shareObj.shareUrl);
        sp.setText(StringUtils.isNotBlank(shareObj.desc) ? shareObj.desc : "偶扑oops!");
        if (hasDetail) {
            sp.setSite("偶扑");
            sp.setSiteUrl(ServiceInfoManager.getServer().web_url);
        }
        if(StringUtils.isNotBlank(shareObj.imagePath)){
            sp.setImagePath(shareObj.imagePath);
        }
        return sp;
    }

    private static void setImageInfo(ShareObject object, String imageUrl) {
        // The file name is the last path segment of the URL with any query removed; for example,
        // .../a/b.png?w=200 gives b.png. A name that starts with ? is kept whole because the index
        // must be greater than 0.
        String name = new File(imageUrl).getName();
        // 去掉URL参数部分作为文件名
        int indexOf = name.indexOf('?');
        object.imageFileName = indexOf > 0 ? name.substring(0, indexOf) : name;
        // http and https URLs are kept as they are. Any other value is treated as a path on the
        // image host: img_prefix is prepended and the result goes through
        // ImageDisplayHelper.buildUrl.
        if (URLUtil.isNetworkUrl(imageUrl)) {
            object.imageUrl = imageUrl;
        } else {
            object.imageUrl = ImageDisplayHelper.buildUrl(ServiceInfoManager.getServer().img_prefix.concat(imageUrl));
        }
    }

    /**
     * Receives the share object once prepareShareImage has finished trying to get its thumbnail,
     * whether or not a file was found.
     */
    public static interface ShareObjectCallback {
        void onShareObjectReady(ShareObject shareObj);
    }

    /**
     * One static handler is shared by every task report. Transport and server failures show the
     * plain success toast. onOk reacts only when dm_error is 0.
     */
    static JsonHttpHandler<ShareQuery> shareResultCallback = new JsonHttpHandler<ShareQuery>() {
        @Override
        public void onSuccess(int statusCode, Header[] hs, String responseString) {
            super.onSuccess(statusCode, hs, responseString);
        }

        @Override
        public void onFailure(int statusCode, Header[] hs, String responseString, Throwable error) {
            super.onFailure(statusCode, hs, responseString, error);
            ToastBuilder.with(AppRuntime.getAppContext()).setText("分享成功").show();
        }

        @Override
        public void onFailedByServerResponse(int statusCode, String message, ShareQuery response) {
            super.onFailedByServerResponse(statusCode, message, response);
            ToastBuilder.with(AppRuntime.getAppContext()).setText("分享成功").show();
        }

        @Override
        public void onOk(ShareQuery response) {
            // When dm_error is 0, a positive reward gold amount is named in the toast; a value of
            // 5 shows that 5 coins were earned. Otherwise a plain success toast appears, and in
            // both cases event 20005 is posted with no payload.
            if (response.dm_error == 0) {
                if (response.reward != null && response.reward.gold > 0) {
                    ToastBuilder.with(AppRuntime.getAppContext())
                        .setText("分享成功，获得" + response.reward.gold + "偶币").show();
                } else {
                    ToastBuilder.with(AppRuntime.getAppContext()).setText("分享成功").show();
                }
                EventBus.getInstance().post(20005, (Object) null);
            }
        }
    };

}
