/*
 * Pages a list of PhotoData for full-screen viewing in a ViewPager. instantiateItem picks the view
 * by URL: non-network paths and network GIFs go to a SimpleDraweeView through ImageLoader. Other
 * network URLs go to a zoomable SubsamplingScaleImageView with a spinning progress indicator,
 * which the image listener hides once loading finishes. Each page's root view is also the key
 * object, and destroyItem removes it.
 */
package com.garvolio.oops.group.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.group.model.PhotoData;
import com.garvolio.oops.photo.photoview.SubsamplingScaleImageView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 帖子浏览大图adapter
 */
public final class PhotoPagerAdapter extends PagerAdapter {

    private List<PhotoData> photos;
    private Context appContext;

    public PhotoPagerAdapter(Context context, List<PhotoData> photos) {
        // The application context is kept rather than the caller's, so pages inflated later don't
        // hold on to that context.
        this.appContext = context.getApplicationContext();
        this.photos = photos;
    }
    @Override
    public final int getCount() {
        return photos.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view itself, so identity comparison is enough to
        // match a view to its key.
        return view == (View) object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // The URL decides the branch: any non-network URL is treated as a local file, then network
        // URLs ending in ".gif" are separated from all other network images.
        final String url = photos.get(position).url;
        View view = null;
        int height = ScreenUtil.getScreenHeight();
        int width = ScreenUtil.getScreenWidth();

        // URLUtil.isNetworkUrl accepts only http and https URLs, so anything else, such as a file
        // path, takes this branch.
        if (!URLUtil.isNetworkUrl(url)) {
            // local file
            SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(appContext).inflate(R.layout.common_group_full_image, container, false);
            view = imageView;
            // Each branch adds its view to the container itself, as PagerAdapter requires, before
            // returning it as the page key.
            container.addView(view);
            ImageLoader.displayFileSized(imageView, width, height, url);
            imageView.setTag(url);
        } else if (url.endsWith(".gif")) {
            // gif
            SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(appContext).inflate(R.layout.common_group_full_image, container, false);
            view = imageView;
            container.addView(view);
            ImageLoader.displayFileWithSize(imageView, width, height, url);
            imageView.setTag(url);
        } else {
            // other network
            FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(appContext).inflate(R.layout.photo_view, container, false);
            view = frameLayout;
            container.addView(view);
            final SubsamplingScaleImageView scaleImageView = (SubsamplingScaleImageView) frameLayout.findViewById(R.id.subsamplingScaleImageView);
            // Sets the DPI used for double-tap zoom, which controls how far a double tap zooms in.
            scaleImageView.setDoubleTapZoomDpi(30);
            int screenWidth = ScreenUtil.getScreenWidth();
            int screenHeight = ScreenUtil.getScreenHeight();
            // Only the screen width is passed for decoding; the screen height read just above is
            // not passed.
            scaleImageView.setImageUrl(url, screenWidth);
            final ImageView progressView = (ImageView) frameLayout.findViewById(R.id.progressView);
            // The progress indicator is shown and animated until one of the listener callbacks
            // below hides it.
            progressView.setVisibility(View.VISIBLE);
            Animation progressViewAnim = AnimationUtils.loadAnimation(appContext, R.anim.photo_view_load_progress);
            progressView.startAnimation(progressViewAnim);

            // onReady and onImageLoaded both stop the animation and hide the indicator. The three
            // error callbacks only log, so the indicator stays visible after a failed load.
            scaleImageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                @Override
                public final void onReady() {
                    super.onReady();
                    new StringBuilder("图片浏览---->onReady :").append(url);
                    LogHub.debug();
                    progressView.clearAnimation();
                    progressView.setVisibility(View.GONE);
                }

                @Override
                public final void onPreviewLoadError(Exception e) {
                    super.onPreviewLoadError(e);
                    new StringBuilder("图片浏览---->onPreviewLoadError :").append(url);
                    LogHub.debug();
                }

                @Override
                public final void onImageLoadError(Exception e) {
                    super.onImageLoadError(e);
                    new StringBuilder("图片浏览---->onImageLoadError :").append(url);
                    LogHub.debug();
                }

                @Override
                public final void onTileLoadError(Exception e) {
                    super.onTileLoadError(e);
                    new StringBuilder("图片浏览---->onTileLoadError :").append(url);
                    LogHub.debug();
                }

                @Override
                public final void onImageLoaded() {
                    new StringBuilder("图片浏览---->onImageLoaded :").append(url);
                    LogHub.debug();
                    progressView.clearAnimation();
                    progressView.setVisibility(View.GONE);
                }
            });

        }
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view returned by instantiateItem, so it can be removed
        // directly.
        container.removeView((View) object);
    }
}
