/*
 * Static helpers that bind images to Fresco SimpleDraweeViews. Resource ids and local files go in
 * as URIs, server paths and URLs become full or thumbnail URLs, and animated resources can have
 * their loop count forced. Each path builds an ImageRequest with auto-rotation and passes the
 * view's old controller to the new one so Fresco can reuse it. A blank path or null URI clears the
 * view instead of loading.
 */
package com.garvolio.infrastructure.image;

import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.webkit.URLUtil;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.image.url.ImageDisplayHelper;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.ServiceInfoManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.animated.base.AbstractAnimatedDrawable;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Image loader tool
 */
public final class ImageLoader {

	public static void displayResource(SimpleDraweeView view, int resId) {
		// Uses the res scheme with the resource id as the path, which Fresco resolves to the app's
		// own resource.
		displayUri(view, new Uri.Builder().scheme("res").path(String.valueOf(resId)).build());
	}

	public static void displayFile(SimpleDraweeView view, String filePath) {
		displayUri(view, Uri.fromFile(new File(filePath)));
	}

	// ------------------

	public static void displayUri(SimpleDraweeView view, Uri source) {
		if (source == null) {
			view.setImageURI((String) null);
		} else {
			// withSize is false, so the sizes passed here are never turned into ResizeOptions.
			int pixel = ScreenUtil.dpToPx(AppRuntime.getAppContext(), 0f);
			loadUri(view, false, pixel, pixel, source);
		}
	}

	// ------------------

	public static void displayFileSized(SimpleDraweeView view, int maxWidth, int maxHeight, String filePath) {
		if (StringUtils.isBlank(filePath)) {
			view.setImageURI((String) null);
		} else {
			loadUri(view, true, maxWidth, maxHeight, Uri.fromFile(new File(filePath)));
		}
	}

	private static void loadUri(SimpleDraweeView view, boolean withSize, int maxWidth, int maxHeight, Uri uri) {
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
				.setResizeOptions(withSize ? new ResizeOptions(maxWidth, maxHeight) : null)
				.setAutoRotateEnabled(true)
				.setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
				.build();

		view.setController(
				Fresco.newDraweeControllerBuilder().setOldController(view.getController())
						.setImageRequest(request)
						.setAutoPlayAnimations(true)
						.build()
		);
	}

	// Animated image support ------------------------------------------

	public static void displayAnimatedResource(SimpleDraweeView view, int resId, final int loopCount) {
		Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();

		// A loopCount of zero or less adds no listener and keeps the drawable's own loop setting;
		// displayResourceAuto passes -1 for that.
		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
				.setUri(request.getSourceUri())
				.setAutoPlayAnimations(true)
				.setControllerListener(loopCount <= 0 ? null : new BaseControllerListener<Object>() {
					@Override
					public void onFinalImageSet(String id, Object object, Animatable animatable) {
						if (animatable != null) {
							try {
								// overwrite the loop count of the animated drawable by reflection
								Field countField = AbstractAnimatedDrawable.class.getDeclaredField("mLoopCount");
								// The loop count is written into a private field of
								// AbstractAnimatedDrawable. If the field is absent or the drawable
								// is another type, the exception is only printed and the animation
								// still starts.
								countField.setAccessible(true);
								countField.set(animatable, loopCount);
							} catch (Exception e) {
								e.printStackTrace();
							}
							animatable.start();
						}
					}
				})
				.build();

		if (controller != null) {
			view.setController(controller);
		}
	}

	// ------------------------------------------------------------

	public static void displayResourceAuto(SimpleDraweeView view, int resId) {
		displayAnimatedResource(view, resId, -1);
	}

	/**
	 * Display file size correct（按照控件的Layout下的宽高）
	 */
	public static void displayFileAuto(SimpleDraweeView view, String filePath) {
		if (StringUtils.isBlank(filePath)) {
			view.setImageURI((String) null);
		} else {
			if (StringUtils.isBlank(filePath)) {
				view.setImageURI((String) null);
			} else {
				// auto size
				if (view.getLayoutParams().width > 0) {
					// The view must have layout params. A layout of 300 by 200 gives a 300x200
					// thumbnail URL and resize. MATCH_PARENT or WRAP_CONTENT widths are negative,
					// so no resize is set and buildSizedImageUri falls back to the full URL.
					loadFileSized(view, true, view.getLayoutParams().width, view.getLayoutParams().height, filePath);
				} else {
					loadFileSized(view, false, view.getLayoutParams().width, view.getLayoutParams().height, filePath);
				}
			}
		}
	}

	/**
	 * 显示指定尺寸的图片
	 */
	public static void displayFileWithSize(SimpleDraweeView view, int width, int height, String filePath) {
		loadFileSized(view, true, width, height, filePath);
	}

	private static void loadFileSized(SimpleDraweeView view, boolean withSize, int width, int height, String filePath) {
		if (StringUtils.isBlank(filePath)) {
			view.setImageURI((String) null);
		} else {
			Object[] logArgs = {width, height, view.getWidth(), view.getHeight(), view.getMeasuredWidth(), view.getMeasuredHeight()};
			LogHub.disableTrees();
			// filePath is resolved as a server path or URL here, not as a local file as in
			// displayFileSized, and a null URI leaves the view unchanged.
			Uri imageUri = buildSizedImageUri(filePath, width, height);
			if (imageUri != null) {
				// Sets the focus point at the horizontal centre and top edge, so a focus-crop
				// scale type keeps the top of the image.
				view.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.0f));

				ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri)
						.setResizeOptions((withSize && width > 0) ? new ResizeOptions(width, height) : null)
						.setAutoRotateEnabled(true)
						.setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
						.build();

				view.setController(
						Fresco.newDraweeControllerBuilder().setOldController(view.getController())
								.setImageRequest(request)
								.setAutoPlayAnimations(true)
								.build()
				);
			}
		}
	}

	// ------------------------------------------------------------

	public static Uri buildImageUri(String filePath) {
		// Strings that URLUtil accepts as URLs are used whole. Anything else is a relative path
		// appended to the server's img_prefix, so a/b.jpg becomes img_prefix followed by a/b.jpg.
		if (URLUtil.isValidUrl(filePath)) {
			return Uri.parse(ImageDisplayHelper.buildUrl(filePath));
		} else {
			return Uri.parse(ImageDisplayHelper.buildUrl(ServiceInfoManager.getServer().img_prefix.concat(filePath)));
		}
	}

	public static Uri buildSizedImageUri(String filePath, int width, int height) {
		if (StringUtils.isBlank(filePath)) {
			return null;
		}
		// A width or height of 1 or less means no size, so 0 by 300 returns the plain URL from
		// buildImageUri.
		boolean didNotSpecifySize = width <= 1 || height <= 1;
		if (didNotSpecifySize) {
			return buildImageUri(filePath);
		}

		if (URLUtil.isValidUrl(filePath)) {
			// 网络图片
			return Uri.parse(ImageDisplayHelper.buildThumbnailUrl(filePath, width, height));
		} else {
			// 相对路径，拼接图片前缀
			return Uri.parse(ImageDisplayHelper.buildThumbnailUrl(ServiceInfoManager.getServer().img_prefix.concat(filePath), width, height));
		}
	}

}
