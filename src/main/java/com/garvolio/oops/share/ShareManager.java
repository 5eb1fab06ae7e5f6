/*
 * Lazily created singleton that shares one object to several ShareSDK platforms and reports the
 * results through a single ShareToastHandler. share builds the ShareObject from the target and,
 * when it has an image URL, waits for that image to be prepared. It then calls ShareHelper once
 * per platform id. The latest ShareObject is kept so that cancelShare can pass it to
 * ShareHelper.handleShareSuccess.
 */
package com.garvolio.oops.share;

import android.content.Context;

import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.share.model.ShareObject;

/**
 * 分享管理
 */
public final class ShareManager {

    private static ShareManager instance;

    private ShareObject shareObject;

    private ShareToastHandler toastHandler;

    private int platformIds[] = new int[]{
            3, 4
    };

    private ShareManager(Context context) {
        toastHandler = new ShareToastHandler(context);
    }

    public static ShareManager getInstance(Context context) {
        // Only the first caller's Context is used; later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new ShareManager(context);
        }
        return instance;
    }

    /**
     * 分享
     *
     * @param target       分享的目标对象
     * @param platformArgs 要分享至的平台列表
     */
    public final void share(Object target, final int... platformArgs) {
        if (platformArgs == null || target == null) {
            return;
        }

        shareObject = ShareHelper.buildShareObject(target);
        if (StringUtils.isNotBlank(shareObject.imageUrl)) {
            //有分享图片时, 图片准备好后进行分享
            ShareHelper.prepareShareImage(shareObject, new ShareHelper.ShareObjectCallback() {
                @Override
                public void onShareObjectReady(ShareObject shareObject) {
                    ShareManager.this.shareObject = shareObject;
                    sharePlatforms(platformArgs);
                }
            });
        } else {
            //无分享图片，直接调用分享
            sharePlatforms(platformArgs);
        }
    }

    private void sharePlatforms(int... platformArgs) {
        for (int platformId : platformArgs) {
            // Only id 4 is flagged as a WeChat platform. For example, share(obj, 3, 4) shares to 3
            // with the flag false and to 4 with it true.
            boolean isWechatPlatform = (platformId == 4);
            ShareHelper.shareWithListener(shareObject, platformId, isWechatPlatform, toastHandler);
        }
    }

    public final void cancelShare() {
        ShareHelper.handleShareSuccess(shareObject);
    }

}
