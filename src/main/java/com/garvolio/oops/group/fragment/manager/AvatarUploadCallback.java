/*
 * Handles the reply to a team avatar upload for the team edit page. On success it reads "url" from
 * the UTF-8 JSON body into the fragment's team logo. It then shows the locally picked file in the
 * header avatar rather than loading the returned url. On failure it only shows a toast.
 */
package com.garvolio.oops.group.fragment.manager;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.oops.common.ToastBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import cz.msebera.android.httpclient.Header;

/**
 * The upload of a new team avatar: its "url" becomes the team's logo and the picked file is shown
 * at once.
 */
final class AvatarUploadCallback extends AsyncHttpResponseHandler {

    private final GroupSettingTeamEditFragment fragment;
    private final String imagePath;

    AvatarUploadCallback(GroupSettingTeamEditFragment fragment, String imagePath) {
        this.fragment = fragment;
        this.imagePath = imagePath;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        try {
            String url = JSONObject.parseObject(new String(bytes, "utf-8")).getString("url");
            // The fragment's team and teamAvatar may not exist yet, since teamAvatar is set only
            // when the header row is built, hence both null checks.
            if (fragment.team != null) {
                fragment.team.team_logo = url;
            }
            if (fragment.teamAvatar != null) {
                ImageLoader.displayFile(fragment.teamAvatar, imagePath);
            }
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset is only logged, and the logo stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
        ToastBuilder.with(fragment.getActivity()).setText("上传图片失败").show();
    }
}
