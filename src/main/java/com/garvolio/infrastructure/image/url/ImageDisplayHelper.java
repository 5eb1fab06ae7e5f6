/*
 * Turns a DisplayRequest into a sized image URL and passes it to the shared ImageLoader, either
 * for display in an ImageView or for a load with no view. Options come from DisplayOptionsFactory.
 * The URL comes from resolveUrl, which leaves file URLs unchanged and otherwise calls
 * buildThumbnailUrl. buildThumbnailUrl in turn hands off to buildUrl when no positive size is
 * given.
 */
package com.garvolio.infrastructure.image.url;

import android.webkit.URLUtil;
import android.widget.ImageView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.image.url.request.DisplayOptionsFactory;
import com.garvolio.infrastructure.image.url.request.DisplayRequest;
import com.garvolio.infrastructure.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class ImageDisplayHelper {
    public static void display(DisplayRequest request, ImageView view) {
        DisplayImageOptions options;
        // A positive corner radius takes precedence over the circular flag, so a request with both
        // gets rounded corners.
        if (request.cornerRadius > 0) {
            options = DisplayOptionsFactory.buildRoundedOptions(request);
        } else {
            options = DisplayOptionsFactory.buildOptions(request, request.circular);
        }
        String url = resolveUrl(request.url, request.width, request.height);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(url, new ImageViewAware(view), options, request.listener);
    }

    public static void preload(DisplayRequest request) {
        // Preloads always use the non-circular options, whatever the request's circular flag.
        DisplayImageOptions options = DisplayOptionsFactory.buildOptions(request, false);
        ImageLoader.getInstance().loadImage(resolveUrl(request.url, request.width, request.height), options, request.listener);
    }

    private static String resolveUrl(String url, int width, int height) {
        if (url != null && url.startsWith("file://")) {
            return url;
        }
        return buildThumbnailUrl(url, width, height);
    }

    public static String buildThumbnailUrl(String url, int width, int height) {
        // Blank input yields an empty string, and a non-positive width or height skips resizing.
        if (StringUtils.isBlank(url)) {
            return "";
        }
        if (width <= 0 || height <= 0) {
            return buildUrl(url);
        }
        String url2;
        // Relative paths get the image prefix. Network URLs on other hosts are returned unchanged
        // unless they already start with that prefix.
        if (!URLUtil.isNetworkUrl(url)) {
            url2 = AppRuntime.getImagePrefix().concat(url);
        } else if (url.indexOf("matocloud.com") == -1 && url.indexOf("img.cdn.photoapp.example") == -1 && url.indexOf("img.quavatro.cn") == -1) {
            if (!url.startsWith(AppRuntime.getImagePrefix())) {
                return url;
            }
            url2 = url;
        } else {
            // These hosts resize on their own, limited by the longer side
            String append;
            int indexOf = url.indexOf("?");
            // Only the longer side is sent: 300x200 gives &width=300, so a URL without ? becomes
            // the URL plus ?op=imageView2&mode=2&width=300. When the sides are equal, width is
            // sent.
            int max = Math.max(width, height);
            if (width == max) {
                append = "&width=".concat(String.valueOf(max));
            } else {
                append = "&height=".concat(String.valueOf(max));
            }
            if (indexOf != -1) {
                return url.concat("&op=imageView2&mode=2").concat(append);
            }
            return url.concat("?op=imageView2&mode=2").concat(append);
        }
        try {
            // Decoding first keeps an already encoded URL from being encoded twice when it is
            // appended to the resizer URL below.
            url2 = URLDecoder.decode(url2, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (StringUtils.isBlank(AppRuntime.getImagePrefix())) {
            return url2;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(AppRuntime.getImageResizerUrl());
        int i = 1;
        // c is 0 for square sizes and 1 otherwise. For example, 120x80 appends
        // &w=120&h=80&s=75&c=1&o=0 after the encoded URL.
        if (width == height) {
            i = 0;
        }
        try {
            sb.append(URLEncoder.encode(url2, "UTF-8")).append("&w=").append(width).append("&h=").append(height).append("&s=75&c=").append(i).append("&o=0");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        return sb.toString();
    }

    public static String buildUrl(String url) {
        // Follows the same prefix rules as buildThumbnailUrl, but appends the decoded URL without
        // re-encoding and uses fixed parameters instead of a size.
        if (!URLUtil.isNetworkUrl(url)) {
            url = AppRuntime.getImagePrefix().concat(url);
        } else if (!url.startsWith(AppRuntime.getImagePrefix())) {
            return url;
        }
        // This overload of decode uses the platform default charset.
        String decode = URLDecoder.decode(url);
        if (StringUtils.isBlank(AppRuntime.getImagePrefix())) {
            return decode;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(AppRuntime.getImageResizerUrl());
        sb.append(decode).append("&s=75&c=0&o=1&w=1&h=1");
        return sb.toString();
    }
}
