/*
 * Bundles a PostDetail with one PhotoImage so both travel in a single Parcel. Each part is written
 * with writeParcelable, which records its class, so either one may be null. Each is restored
 * through its matching class loader in the same order: post detail first, then photo.
 */
package com.garvolio.oops.postandnews;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.postandnews.pojo.PostDetail;

public class PostDetailPhotoWrapper implements Parcelable {

    public PostDetail postDetail;
    public PhotoImage photoImage;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(postDetail, flags);
        dest.writeParcelable(photoImage, flags);
    }

    /**
     * Leaves both fields null; callers fill them before parceling.
     */
    public PostDetailPhotoWrapper() {
    }


    protected PostDetailPhotoWrapper(Parcel in) {
        postDetail = in.readParcelable(PostDetail.class.getClassLoader());
        photoImage = in.readParcelable(PhotoImage.class.getClassLoader());
    }

    public static final Creator<PostDetailPhotoWrapper> CREATOR = new Creator<PostDetailPhotoWrapper>() {
        @Override
        public PostDetailPhotoWrapper createFromParcel(Parcel source) {
            return new PostDetailPhotoWrapper(source);
        }

        @Override
        public PostDetailPhotoWrapper[] newArray(int size) {
            return new PostDetailPhotoWrapper[size];
        }
    };
}
