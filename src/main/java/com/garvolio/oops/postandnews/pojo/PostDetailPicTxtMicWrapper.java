/*
 * Holds a PostDetail together with one PicTxtMixElement, both set by the constructor; the class
 * itself is not parcelable.
 */
package com.garvolio.oops.postandnews.pojo;

public class PostDetailPicTxtMicWrapper {

    public PostDetail postDetail;
    public PicTxtMixElement picTxtMixElement;

    public PostDetailPicTxtMicWrapper(PostDetail postDetail, PicTxtMixElement picTxtMixElement) {
        this.postDetail = postDetail;
        this.picTxtMixElement = picTxtMixElement;
    }
}
