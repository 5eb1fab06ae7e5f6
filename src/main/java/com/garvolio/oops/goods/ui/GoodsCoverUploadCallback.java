/*
 * Handles the result of uploading a goods cover for CreateGoodsFragment: the first returned URL
 * becomes the cover and the goods are submitted, and with no usable URL a dialog offers to upload
 * again.
 */
package com.garvolio.oops.goods.ui;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.util.PictureUploader;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.DialogBuilder;

import java.util.List;

final class GoodsCoverUploadCallback implements PictureUploader.UploadCallback {
  final CreateGoodsFragment fragment;

  GoodsCoverUploadCallback(CreateGoodsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onUploaded(List<String> resultList) {
    String url = null;
    // Only the first URL is used; an empty list leaves url null, which counts as blank and opens
    // the retry dialog.
    if (resultList.size() != 0) {
      url = resultList.get(0);
    }

    if (StringUtils.isBlank(url)) {
      DialogBuilder.create(
              new MaterialDialog.Builder(fragment.getContext())
                  .title(
                      fragment.isEdit
                          ? "商品封面未上传成功将无法更新商品"
                          : "商品封面未上传成功将无法创建商品")
                  .content("是否重试?")
                  .negativeText("取消")
                  .positiveText("重新上传")
                  .onPositive(
                      new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                          // Retry calls uploadCover again; the cancel button has no callback
                          // attached, so submission stops there.
                          fragment.uploadCover();
                        }
                      }))
          .show();
    } else {
      // The cover must be set before submitGoods so that the submitted goods carry it.
      fragment.goodsInfo.info.cover = url;
      fragment.submitGoods();
    }
  }
}
