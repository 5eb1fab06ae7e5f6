/*
 * Shows an emoji image in a Fresco SimpleDraweeView and picks the loader call from the URL's
 * prefix. Strings starting with "asset" load through a parsed Uri, paths under the app's oops
 * storage directory load as files, and "http" addresses use the auto loader.
 */
package com.garvolio.oops.emoji.ui;

import android.net.Uri;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 按来源（asset、本地文件、网络）加载表情图片
 */
public final class EmojiImageLoader {

    public static void display(SimpleDraweeView imageView, String emojiUrl) {
        if (StringUtils.isNotBlank(emojiUrl)) {
            if (emojiUrl.startsWith("asset")) {
                ImageLoader.displayUri(imageView, Uri.parse(emojiUrl));
            } else if (emojiUrl.startsWith(AppRuntime.getStoragePaths().oopsDir)) {
                ImageLoader.displayFile(imageView, emojiUrl);
            } else if (emojiUrl.startsWith("http")) {
                // A blank URL, or one matching none of the three prefixes, leaves the view
                // unchanged.
                ImageLoader.displayFileAuto(imageView, emojiUrl);
            }
        }
    }
}
