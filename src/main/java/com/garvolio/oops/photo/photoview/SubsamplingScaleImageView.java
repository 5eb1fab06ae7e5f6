/*
 * Keeps its own Matrix on an ImageView in MATRIX mode: baseScale is the fit scale and currentScale
 * is the zoom actually shown. fit sets both from the bitmap and view sizes. After that, only
 * zoomBy changes the scale, clamping it between baseScale and a maximum, while onScroll only
 * translates. setImageUrl loads through Universal Image Loader and ends in setImage, which refits
 * and fires the listener. Each touch goes to a scale detector and a gesture detector.
 */
package com.garvolio.oops.photo.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Zoomable picture view of the photo browser, with the image-event callbacks of the subsampling
 * image view it stands for. setImageUrl loads a network picture decoded to at most the given
 * width; the picture is fitted to the view, pinch zooms it, a drag moves it and a double tap
 * zooms in to the double-tap density (or back out).
 */
public class SubsamplingScaleImageView extends ImageView {

    /** Callbacks of a load. */
    public interface OnImageEventListener {
        void onReady();

        void onImageLoaded();

        void onPreviewLoadError(Exception e);

        void onImageLoadError(Exception e);

        void onTileLoadError(Exception e);
    }

    /** An OnImageEventListener that does nothing; override what you need. */
    public static class DefaultOnImageEventListener implements OnImageEventListener {
        @Override
        public void onReady() {
        }

        @Override
        public void onImageLoaded() {
        }

        @Override
        public void onPreviewLoadError(Exception e) {
        }

        @Override
        public void onImageLoadError(Exception e) {
        }

        @Override
        public void onTileLoadError(Exception e) {
        }
    }

    /**
     * May be null; every call to it is guarded.
     */
    private OnImageEventListener listener;
    /**
     * Absolute matrix scale that a double tap reaches, 2 until setDoubleTapZoomDpi changes it; it
     * also raises the zoom limit in zoomBy.
     */
    private float doubleTapZoomScale = 2f;
    private final Matrix imageMatrix = new Matrix();
    /**
     * Scale that fits the whole picture in the view; it is also the lower zoom bound.
     */
    private float baseScale = 1f;
    /**
     * Scale imageMatrix now applies, tracked alongside it because postScale compounds.
     */
    private float currentScale = 1f;
    private Bitmap bitmap;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public SubsamplingScaleImageView(Context context) {
        super(context);
        init(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // MATRIX mode makes setImageMatrix take effect; other scale types ignore the matrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous event, so it goes to zoomBy as a
                // multiplier.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Anything more than 1% above fit counts as zoomed in and goes back to fit; the
                // margin absorbs float drift from pinching back. Example: with base 0.5 and target
                // 2 the factor is 4, and the next double tap gives 0.25.
                float target = currentScale > baseScale * 1.01f ? baseScale : doubleTapZoomScale;
                zoomBy(target / currentScale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous position minus the current one, so
                // negating them moves the picture with the finger.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    /**
     * The zoom a double tap reaches, as a density: the picture is shown so that one of its
     * pixels takes 160/dpi screen pixels (the higher the dpi, the less the zoom).
     */
    public final void setDoubleTapZoomDpi(int dpi) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float averageDpi = (metrics.xdpi + metrics.ydpi) / 2;
        // Example: an average screen density of 480 and dpi 160 give 3. A dpi of 0 is read as 1,
        // and the result never drops below 1.
        doubleTapZoomScale = Math.max(1f, averageDpi / Math.max(1, dpi));
    }

    public final void setOnImageEventListener(OnImageEventListener listener) {
        this.listener = listener;
    }

    /** Loads the network picture url, decoded to at most maxWidth pixels wide. */
    public final void setImageUrl(final String url, int maxWidth) {
        // A non-positive maxWidth falls back to the screen width. The decode bound is four times
        // as tall as wide, e.g. 1080 gives 1080 by 4320.
        int width = maxWidth > 0 ? maxWidth : getResources().getDisplayMetrics().widthPixels;
        ImageLoader.getInstance().loadImage(url, new ImageSize(width, width * 4), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Success goes through setImage, so the listener hears of it there.
                setImage(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (listener != null) {
                    // A cause that is not an Exception, or a missing reason, is replaced by a new
                    // Exception naming the uri.
                    Throwable cause = failReason == null ? null : failReason.getCause();
                    listener.onImageLoadError(cause instanceof Exception ? (Exception) cause
                            : new Exception("load failed: " + imageUri));
                }
            }
        });
    }

    /** Shows bitmap fitted to the view. */
    public final void setImage(Bitmap bitmap) {
        // A null bitmap clears the view; fit then does nothing and isReady is false, yet the
        // listener still fires.
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        // Refitting resets the zoom and pan left from the previous picture.
        fit();
        if (listener != null) {
            // onReady always comes before onImageLoaded.
            listener.onReady();
            listener.onImageLoaded();
        }
    }

    public final boolean isReady() {
        return bitmap != null;
    }

    public final float getScale() {
        return currentScale;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before layout the width is 0 and fit skips; this call fits once the view has a size, and
        // again on each later resize.
        fit();
    }

    private void fit() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        // CENTER keeps the aspect ratio and centres the picture. Example: 1000 by 2000 in a 1080
        // by 1920 view gives scale 0.96, and the 960-wide picture sits 60 from the left.
        imageMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        // The same scale setRectToRect chose, worked out again so zoomBy can clamp against it.
        baseScale = Math.min(dst.width() / src.width(), dst.height() / src.height());
        currentScale = baseScale;
        setImageMatrix(imageMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = currentScale * factor;
        // Example: base 0.96 and a double-tap scale of 2 give max(3.84, 2) = 3.84; the double-tap
        // scale is always within reach.
        float max = Math.max(baseScale * Math.max(doubleTapZoomScale, 4f), doubleTapZoomScale);
        // An out-of-range target is replaced by the factor that lands exactly on the bound, so a
        // pinch past fit stays at fit.
        if (target < baseScale) {
            factor = baseScale / currentScale;
        } else if (target > max) {
            factor = max / currentScale;
        }
        currentScale *= factor;
        // Scaling about the focus point keeps the spot under the fingers in place.
        imageMatrix.postScale(factor, factor, focusX, focusY);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        // The gesture detector is called before the ||, so it sees every event even when the scale
        // detector handled it.
        handled = gestureDetector.onTouchEvent(event) || handled;
        // Falls back to ImageView only when neither detector used the event.
        return handled || super.onTouchEvent(event);
    }
}
