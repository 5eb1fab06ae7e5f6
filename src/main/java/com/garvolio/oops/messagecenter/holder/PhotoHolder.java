/*
 * Holder for photo messages. bindData runs the base bind, reparses the message JSON, keeps the
 * content in its own msgContent field, and loads the image with one loader for network URLs and
 * another for anything else. The click listener is set once in the constructor and reads that
 * field, so it opens the photo from the most recent bind.
 */
package com.garvolio.oops.messagecenter.holder;

import android.view.View;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSON;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.group.model.PhotoData;
import com.garvolio.oops.messagecenter.model.MsgModel;
import com.garvolio.oops.messagecenter.pojo.MsgContent;
import com.garvolio.oops.messagecenter.pojo.MsgInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public final class PhotoHolder extends BaseMessageHolder {
    private SimpleDraweeView photoView;
    /**
     * Hides the base class's msgContent. Only this class sets it, and the click listener reads it.
     */
    private MsgContent msgContent;// 这里只会有一张图片，就不需要list了

    public PhotoHolder(final View view, List<MsgModel> list) {
        super(view, list);
        this.photoView = (SimpleDraweeView) view.findViewById(R.id.msgPhoto);
        // The click reads msgContent from the last bind and does nothing before any bind. It
        // opens the browser with a single photo at index 0.
        photoView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgContent != null) {
                    ArrayList<PhotoData> photoDataList = new ArrayList<>();
                    // Only the image path is taken from the message, and the other PhotoData
                    // arguments are fixed. Index 0 opens the browser at this single photo.
                    photoDataList.add(new PhotoData(msgContent.img, 0, 0, "", null, -1));
                    AppNavigator.openPhotoBrowserAt(view.getContext(),
                            photoDataList, 0);
                }
            }
        }));
    }

    @Override
    public final void bindData(Object data, int position) {
        super.bindData(data, position);
        if (msgModel == null) {
            return;
        }
        MsgInfo msgInfo = JSON.parseObject(this.msgModel.getMsg(), MsgInfo.class);
        // Clearing the field on a null parse stops a later click from opening the previous row's
        // photo.
        if (msgInfo == null) {
            this.msgContent = null;
            return;
        }
        this.msgContent = msgInfo.content;
        new StringBuilder("msgContent.img --").append(this.msgContent.img);
        LogHub.uprootAll();


        if (!URLUtil.isNetworkUrl(msgContent.img)) {
            // Passes the view's current size, which is 0 by 0 if the view has not been laid out
            // yet.
            ImageLoader.displayFileSized(this.photoView, this.photoView.getWidth(),
                    this.photoView.getHeight(), this.msgContent.img);
        } else {
            ImageLoader.displayFileWithSize(this.photoView, this.photoView.getWidth(),
                    this.photoView.getHeight(), this.msgContent.img);
        }
    }
}
