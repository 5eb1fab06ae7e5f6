/*
 * Handles the server reply to an image upload that GroupSettingInfoFragment starts after a photo
 * is picked. On success it decodes the body as UTF-8 JSON, stores its "url" field in the
 * fragment's shared groupInfo as either the logo or the background, and shows the locally picked
 * file in the target view. On failure it shows an error toast.
 */
package com.garvolio.oops.group.fragment.manager;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.oops.common.ToastBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

/**
 * 选完图片之后的网络请求
 */
final class GroupImageUploadHandler extends AsyncHttpResponseHandler {
    final GroupSettingInfoFragment fragment;
    /**
     * Type 0 writes the returned URL to groupLogo; any other value, such as the 1 passed for the
     * background, writes groupTicker.
     */
    final int imageType;    //0为logo，其余为背景图
    final SimpleDraweeView imageView;
    final String imagePath;

    GroupImageUploadHandler(GroupSettingInfoFragment groupSettingInfoFragment, int type, SimpleDraweeView simpleDraweeView, String path) {
        fragment = groupSettingInfoFragment;
        imageType = type;
        imageView = simpleDraweeView;
        imagePath = path;
    }

    @Override
    public final void onSuccess(int i, Header[] headers, byte[] bytes) {
        String json;
        ToastBuilder.with(fragment.getActivity()).setText("").show();
        try {
            json = new String(bytes, "utf-8");
            LogHub.disableTrees();
            String string = JSONObject.parseObject(json).getString("url");
            // If the group info has not loaded yet, the URL is not stored and the view keeps its
            // old image, so a later save cannot include this upload.
            if (fragment.groupInfo != null) {
                if (imageType == 0) {
                    fragment.groupInfo.groupLogo = string;
                } else {
                    fragment.groupInfo.groupTicker = string;
                }
                ImageLoader.displayFile(imageView, imagePath);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        ToastBuilder.with(fragment.getActivity()).setText("上传图片失败:").show();
        LogHub.enableTrees();
    }
}
