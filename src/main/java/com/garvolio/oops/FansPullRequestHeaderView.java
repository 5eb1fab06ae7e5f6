/*
 * Draws a pull-to-refresh header for a PtrFrameLayout as stacked image views: an optional themed
 * top image, an optional cached background and the default header drawable. The constructor sizes
 * the views from the screen width, the cached image's stored dimensions and the drawable's decoded
 * bounds; onUIRefreshPrepare loads the images at the start of each pull and onUIReset calls
 * ImageLoader on the same views again. With a top image present, the header grows to follow the
 * pull beyond its base height.
 */
package com.garvolio.oops;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.splash.HeaderBgImageCache;
import com.garvolio.oops.splash.pojo.PTRHeaderBgImage;
import com.garvolio.oops.theme.FestivalType;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class FansPullRequestHeaderView extends FrameLayout implements PtrUIHandler {

    private SimpleDraweeView headerImageView;
    private SimpleDraweeView cacheImageView;
    private SimpleDraweeView topImageView;
    private String localCachePath;
    private int headerHeight;
    private int headerImageRes;

    public FansPullRequestHeaderView(Context context) {
        super(context, null, 0);
        int width = ScreenUtil.getScreenWidth();
        // The base height is two fifths of the screen width, e.g. a 1080 px screen gives 432 px;
        // it is also the refresh offset set in onUIRefreshPrepare.
        headerHeight = (int) (width * 2 * 1.0f / 5.0f);
        headerImageRes = FestivalType.getCurrentTheme().getLoadingResId();
        // A theme result of -1 means no top image, leaving topImageView null and turning off the
        // resizing in onUIPositionChange.
        if (headerImageRes != -1) {
            topImageView = new SimpleDraweeView(getContext());
            RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
            topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            topImageView.setLayoutParams(topParams);
            addView(topImageView);
        }

        PTRHeaderBgImage ptrHeaderBgImage = HeaderBgImageCache.getInstance().getHeaderBgImage();
        ViewGroup.LayoutParams params;
        // Without valid cached data the header is exactly screen width by base height and no cache
        // view is created.
        if (ptrHeaderBgImage == null || !ptrHeaderBgImage.checkImageData()) {
            params = new ViewGroup.LayoutParams(width, headerHeight);
        } else {
            this.localCachePath = ptrHeaderBgImage.localCachePath;
            // Scales the cached image to screen width: a 720x600 image on a 1080 px screen gives
            // factor 1.5 and cacheHeight 900.
            float factor = width * 1.0f / ptrHeaderBgImage.width;
            int cacheHeight = (int) (ptrHeaderBgImage.height * factor);
            // The header takes the taller of the two, so the 900 px example wins over 432 and the
            // cached image is never cropped in height.
            params = new ViewGroup.LayoutParams(width, Math.max(headerHeight, cacheHeight));
            this.cacheImageView = createImageView();
            FrameLayout.LayoutParams cacheParams = new FrameLayout.LayoutParams(width, cacheHeight);
            // Anchored to the bottom, so any extra height appears above it as the header is pulled
            // down.
            cacheParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            cacheImageView.setLayoutParams(cacheParams);
            addView(this.cacheImageView);
        }

        // Reads only the drawable's dimensions; no bitmap is allocated.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.fans_pull_request_header, options);
        // Scales the drawable to the base height while keeping its aspect ratio: 540x216 bounds
        // with a 432 px base give factor 2 and width 1080.
        float defaultFactor = headerHeight * 1.0f / options.outHeight;
        int defaultWidth = (int) (options.outWidth * defaultFactor);
        headerImageView = createImageView();
        // Width is capped at the screen width, so a wide drawable is cropped by FOCUS_CROP rather
        // than overflowing.
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(Math.min(defaultWidth, width), headerHeight);
        imageParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        headerImageView.setLayoutParams(imageParams);
        // Added last, so the default header drawable is drawn above the top and cached images.
        addView(this.headerImageView);
        setLayoutParams(params);
    }

    /**
     * Every image view uses FOCUS_CROP with a 100 ms fade.
     */
    private SimpleDraweeView createImageView() {
        SimpleDraweeView iv = new SimpleDraweeView(getContext());
        iv.setHierarchy(new GenericDraweeHierarchyBuilder(getContext().getResources())
                .setFadeDuration(100)
                .setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
                .build());
        return iv;
    }

    /**
     * Calls ImageLoader on the same views loaded in onUIRefreshPrepare, skipping the optional ones
     * that were never created.
     */
    @Override
    public void onUIReset(PtrFrameLayout frame) {
        if (cacheImageView != null) {
            ImageLoader.displayFile(cacheImageView, "");
        }
        if (topImageView != null) {
            ImageLoader.displayFile(topImageView, "");
        }
        ImageLoader.displayFile(headerImageView, "");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // A release must pass the base height to trigger a refresh.
        frame.setOffsetToRefresh(headerHeight);
        ImageLoader.displayResourceAuto(headerImageView, R.drawable.fans_pull_request_header);
        if (cacheImageView != null) {
            ImageLoader.displayFile(cacheImageView, localCachePath);
        }
        if (topImageView != null) {
            ImageLoader.displayResource(topImageView, headerImageRes);
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {

    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator offset) {
        if (topImageView != null) {
            // Only pulls past the base height change the layout, e.g. posY 500 with a 432 base
            // sets the height to 500.
            if (offset.getCurrentPosY() < headerHeight) {
                return;
            }
            // Once grown, the height is not reduced here when the pull falls back below the base
            // height.
            getLayoutParams().height = offset.getCurrentPosY();
            requestLayout();
        }
    }
}
