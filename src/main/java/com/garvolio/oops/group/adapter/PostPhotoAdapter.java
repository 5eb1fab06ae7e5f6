/*
 * Shows a post's photos by reusing PostMediaAdapter through its two-argument constructor, which
 * leaves fixed cell sizing off.
 */
package com.garvolio.oops.group.adapter;

import android.content.Context;

import java.util.List;

/**
 * 帖子图片Adapter
 */
public final class PostPhotoAdapter extends PostMediaAdapter {

    public PostPhotoAdapter(Context context, List<String> photo) {
        super(context, photo);
    }
}
