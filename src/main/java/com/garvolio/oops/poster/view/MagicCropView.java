/*
 * Shows a photo through a mask. The image is drawn into a layer bounded by the mask's rectangle,
 * and the mask bitmap is drawn over it with DST_IN, which keeps image pixels only where the mask
 * is opaque. On the first draw with both bitmaps set, the mask is fitted to the view and the image
 * is then scaled to cover the mask; both placements are held in matrices. When setAllowMagicFinger
 * enables it, pinches scale the image between the fitted scale and four times that, drags pan it
 * within limits tied to the mask, and lifting the fingers snaps it back over the mask's edges.
 * crop renders the image with its current matrix and cuts out the mask's rectangle.
 */
package com.garvolio.oops.poster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.garvolio.infrastructure.log.LogHub;

public class MagicCropView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {
    private boolean showBorder = false;
    /**
     * Top-left of the fitted mask in view coordinates; it is negative when the fitted mask
     * overhangs the view.
     */
    private int maskLeft = 0;
    private int maskTop = 0;
    private int maskWidth;
    private int maskHeight;

    /**
     * Centroid of the pointers at the previous event, used as the pan baseline.
     */
    float lastTouchX;
    float lastTouchY;
    /**
     * A change in this count resets the baseline, so adding or lifting a finger does not make the
     * image jump.
     */
    int lastPointerCount;
    /**
     * Distance the centroid must travel before a move counts as a drag.
     */
    int touchSlop;

    private float maskScale = 1.0f;    //根据maskBitmap缩放得到的scale
    private int imageLeft = 0;
    private int imageTop = 0;
    private int scaledWidth;
    private int scaledHeight;

    private float currentScale = 1.0f;//当前缩放因子
    private float minScale = 1.0f;//最小缩放因子，图片一般为fitCenter
    /**
     * Upper zoom bound, four times the fitted scale; minScale is the fitted scale itself.
     */
    public float maxScale;

    private Bitmap bitmap;//背景图片
    private Bitmap maskBitmap;//遮罩图片
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    private boolean allowMagicFinger = false;
    /**
     * False until onDraw has fitted the mask to the view. resetBitmaps clears it; setBitmaps does
     * not.
     */
    private boolean maskInitialized = false;

    private boolean dragging;
    private float fitScale;

    private Paint maskPaint;
    private Matrix maskMatrix;
    private Matrix imageMatrix;
    private Paint imagePaint;
    private Paint borderPaint;


    public MagicCropView(Context context) {
        super(context);
        init();
    }

    public MagicCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The view is its own touch listener, so onTouch sees each event before the ImageView's
        // own handling.
        this.scaleDetector = new ScaleGestureDetector(getContext(), (ScaleGestureDetector.OnScaleGestureListener) this);
        setOnTouchListener(this);

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }
        });

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        // DST_IN keeps what is already in the layer only where the mask has alpha, so the image
        // must be drawn before the mask.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        maskMatrix = new Matrix();
        imageMatrix = new Matrix();
        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
        imagePaint.setFilterBitmap(true);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setFilterBitmap(true);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(Color.parseColor("#ff0a61"));
    }

    public final void setBitmaps(Bitmap image, Bitmap mask) {
        // Resets the scale factors but leaves maskInitialized as it is. Unless that flag is
        // already false, the old mask placement and image matrix stay in use.
        minScale = 1f;
        maskScale = 1f;
        currentScale = 1f;
        this.maskBitmap = mask;
        this.bitmap = image;
    }

    public final void resetBitmaps(Bitmap image, Bitmap mask) {
        setBitmaps(image, mask);
        // Forces the next onDraw to refit the mask and lay out the image again.
        maskInitialized = false;
        invalidate();
    }


    public final void setBitmap(Bitmap bitmap) {
        // Refits the image to the current mask size; the matrix is left unchanged until both
        // bitmaps are set.
        this.bitmap = bitmap;
        layoutImage();
        invalidate();
    }

    public final void setBitmapWithoutFit(Bitmap bitmap) {
        // Only stores the bitmap; the existing image matrix and scale bounds are kept.
        this.bitmap = bitmap;
    }

    public final void setMaskBitmap(Bitmap bitmap) {
        this.maskBitmap = bitmap;
    }

    //fitCenter
    private void layoutImage() {
        // Relies on maskWidth and maskHeight from the mask fitting in onDraw, which calls this
        // method again once they are known.
        if (bitmap == null || maskBitmap == null) {
            return;
        }
        minScale = 1f;
        currentScale = 1f;
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        // Picks a scale that makes the image cover the mask in both dimensions. If one side is
        // short, scale so that side matches; if both are short, use the larger ratio. If both are
        // long, use the smaller ratio if it still covers, else scaleX if it covers, otherwise
        // scaleY. A 1000x500 image over a 400x400 mask gives ratios 0.4 and 0.8; 0.4 yields
        // 400x200, which is too short, so 0.8 gives 800x400. If a side equals the mask's exactly,
        // no branch matches and the scale stays 1.
        if (imageWidth < maskWidth && imageHeight > maskHeight) {
            currentScale = maskWidth * 1.0f / imageWidth;
        } else if (imageWidth > maskWidth && imageHeight < maskHeight) {
            currentScale = maskHeight * 1.0f / imageHeight;
        } else if (imageWidth < maskWidth && imageHeight < maskHeight) {
            currentScale = Math.max(maskWidth * 1.0f / imageWidth, maskHeight * 1.0f / imageHeight);
        } else if (imageWidth > maskWidth && imageHeight > maskHeight) {
            float scaleX = maskWidth * 1.0f / imageWidth;
            float scaleY = maskHeight * 1.0f / imageHeight;
            float tempScale = Math.min(scaleX, scaleY);
            if ((int) (imageWidth * tempScale) >= maskWidth && (int) (imageHeight * tempScale) >= maskHeight) {
                currentScale = tempScale;
            } else if (imageWidth * scaleX >= maskWidth && imageHeight * scaleX >= maskHeight) {
                currentScale = scaleX;
            } else {
                currentScale = scaleY;
            }
        }


        scaledWidth = (int) (imageWidth * currentScale);
        scaledHeight = (int) (imageHeight * currentScale);
        minScale = currentScale;
        fitScale = currentScale;
        maxScale = currentScale * 4;
        // The unscaled image is centered in the view and then scaled about the view's center,
        // which keeps it centered. With a 600 px view, a 1000 px image and scale 0.8, left -200
        // maps to 300 + (-500 x 0.8) = -100, so the image spans -100 to 700.
        imageLeft = (getWidth() - imageWidth) / 2;
        imageTop = (getHeight() - imageHeight) / 2;


        imageMatrix.reset();
        imageMatrix.postTranslate(imageLeft, imageTop);
        imageMatrix.postScale(currentScale, currentScale, getWidth() / 2, getHeight() / 2);
        setImageMatrix(imageMatrix);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            super.onDraw(canvas);
            return;
        } else {
            // Without both bitmaps the view falls back to plain ImageView drawing.
            if (maskBitmap == null || bitmap == null) {
                super.onDraw(canvas);
                return;
            }


            if (!maskInitialized) {
                // mask fitCenter
                if (maskBitmap == null) {
                    throw new NullPointerException("Hi ~ Mask Bitmap must not be null! @.@ ");
                }
                int viewWidth = getWidth();
                int viewHeight = getHeight();
                int maskBitmapWidth = maskBitmap.getWidth();
                int maskBitmapHeight = maskBitmap.getHeight();
                // Fits the mask to the view. A mask too large in one dimension only is scaled
                // until that dimension matches the view. A mask too small in both uses the smaller
                // ratio, so it fits inside. A mask too large in both uses the larger ratio, so it
                // fills one dimension and overhangs in the other. A 300x200 mask in a 600x600 view
                // gives ratios 2 and 3, so 2, for 600x400 at left 0 and top 100. If a side matches
                // the view exactly, maskScale keeps its previous value.
                if (maskBitmapWidth > viewWidth && maskBitmapHeight < viewHeight) {
                    float scaleX = viewWidth * 1.0f / maskBitmapWidth;
                    maskScale = scaleX;
                } else if (maskBitmapWidth < viewWidth && maskBitmapHeight > viewHeight) {
                    float scaleX = viewHeight * 1.0f / maskBitmapHeight;
                    maskScale = scaleX;
                } else if (maskBitmapWidth > viewWidth && maskBitmapHeight > viewHeight) {
                    float scaleX = viewWidth * 1.0f / maskBitmapWidth;
                    float scaleY = viewHeight * 1.0f / maskBitmapHeight;
                    maskScale = Math.max(scaleX, scaleY);
                } else if (maskBitmapWidth < viewWidth && maskBitmapHeight < viewHeight) {
                    float scaleX = viewWidth * 1.0f / maskBitmapWidth;
                    float scaleY = viewHeight * 1.0f / maskBitmapHeight;
                    maskScale = Math.min(scaleX, scaleY);
                }
                maskWidth = (int) (maskScale * maskBitmap.getWidth());
                maskHeight = (int) (maskScale * maskBitmap.getHeight());

                // As with the image, the matrix centers the unscaled mask and scales it about the
                // view center. maskLeft and maskTop are then recomputed for the scaled size, so
                // they describe the drawn rectangle.
                maskLeft = (getWidth() - maskBitmap.getWidth()) / 2;
                maskTop = (getHeight() - maskBitmap.getHeight()) / 2;

                maskMatrix.reset();
                maskMatrix.postTranslate(maskLeft, maskTop);
                maskMatrix.postScale(maskScale, maskScale, getWidth() / 2, getHeight() / 2);
                maskLeft = (getWidth() - maskWidth) / 2;
                maskTop = (getHeight() - maskHeight) / 2;
                // The image can only be fitted now that the mask's scaled size is known.
                layoutImage();
                maskInitialized = true;
            }

            RectF maskRect = getLayerRect();
            if (showBorder) {
                canvas.drawRect(maskRect, borderPaint);
            }
            // The layer is clipped to the mask rectangle, so image pixels outside it are dropped;
            // restoring the canvas composites the masked result onto the view.
            int layerId = canvas.saveLayer(maskRect, imagePaint, Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.drawBitmap(bitmap, imageMatrix, imagePaint);
            canvas.drawBitmap(maskBitmap, maskMatrix, maskPaint);
            canvas.restoreToCount(layerId);


        }
    }

    /**
     * Rectangle the mask occupies, with a negative left or top clamped to 0 and the size kept.
     * maskLeft -50 with maskWidth 700 gives 0 to 700 rather than -50 to 650.
     */
    private RectF getLayerRect() {
        RectF rectF = new RectF();
        rectF.left = maskLeft;
        rectF.top = maskTop;

        if (maskLeft < 0) {
            rectF.left = 0;
            rectF.right = maskWidth;
        } else {
            rectF.right = rectF.left + maskWidth;
        }

        if (maskTop < 0) {
            rectF.top = 0;
            rectF.bottom = maskHeight;
        } else {
            rectF.bottom = rectF.top + maskHeight;
        }
        return rectF;
    }


    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The scale is read back from the matrix each time, because other matrix changes do not
        // update currentScale.
        currentScale = getScale();
        float gestureScaleFactor = detector.getScaleFactor();

        LogHub.disableTrees();
        // A step is applied only if it moves toward an open bound: zooming in below maxScale, or
        // zooming out above minScale.
        if (bitmap != null &&
                (
                        (currentScale < maxScale && gestureScaleFactor > 1.0f)
                                || (currentScale > minScale && gestureScaleFactor < 1.0f))
                ) {

            // The factor is clamped so that the product lands exactly on the bound. At scale 1.0
            // with maxScale 1.2, a factor of 1.5 becomes 1.2.
            if (currentScale * gestureScaleFactor < minScale) {
                gestureScaleFactor = minScale / currentScale;
            }
            if (currentScale * gestureScaleFactor > maxScale) {
                gestureScaleFactor = maxScale / currentScale;
            }
            imageMatrix.postScale(gestureScaleFactor, gestureScaleFactor, detector.getFocusX(), detector.getFocusY());
            setImageMatrix(imageMatrix);

        }
        return true;
    }

    /**
     * Reused buffer, so reading the scale does not allocate on every gesture event.
     */
    private final float[] matrixValues = new float[9];

    public final float getScale() {
        imageMatrix.getValues(matrixValues);
        // MSCALE_X equals the zoom because this class posts only scales and translations to the
        // image matrix.
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }


    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // With finger control off, the listener declines the event and leaves it to the view's
        // normal touch handling.
        if (!allowMagicFinger) {
            return false;
        }

        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }

        // The scale detector is fed every event before the pan is computed, so during a pinch the
        // moving centroid also pans the image.
        this.scaleDetector.onTouchEvent(ev);

        final int action = ev.getAction();
        float x = 0, y = 0;
        final int pointerCount = ev.getPointerCount();
        // Panning follows the average position of all pointers, so a two-finger gesture moves the
        // image with the fingers' midpoint.
        for (int i = 0; i < pointerCount; i++) {
            x += ev.getX(i);
            y += ev.getY(i);
        }
        x = x / pointerCount;
        y = y / pointerCount;

        if (pointerCount != lastPointerCount) {
            dragging = false;
            lastTouchX = x;
            lastTouchY = y;
        }

        lastPointerCount = pointerCount;
        float dx = 0, dy = 0;

        RectF maskRect = getLayerRect();

        // The action is not masked, so a second finger's pointer-down and pointer-up events match
        // no case; only the pointer-count check above reacts to them.
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //移动bitmap使其不能超过mask边界
                if (bitmap != null) {
                    lastPointerCount = 0;
                    RectF anchorRect = new RectF();
                    // Mapping an empty rectangle at the origin gives the image's top-left corner
                    // on screen in all four fields. Right and bottom are therefore that corner as
                    // well, and the far edges are found by adding the scaled bitmap size.
                    imageMatrix.mapRect(anchorRect);
                    float extraX = 0;
                    float extraY = 0;
                    currentScale = getScale();
                    float matchWidth = bitmap.getWidth() * currentScale;
                    float matchHeight = bitmap.getHeight() * currentScale;

                    // Closes a gap on either side. If the image's left edge is inside the mask, it
                    // is moved back to the mask's left; otherwise, if its right edge falls short
                    // of the mask's right, it is moved out to meet it. With the mask spanning 100
                    // to 500, a left edge at 130 gives -30. A left edge at -400 with an 800 px
                    // width ends at 400, giving +100.
                    if (anchorRect.left > maskRect.left) {
                        extraX = maskRect.left - anchorRect.left;
                    } else {
                        if (anchorRect.right + matchWidth < maskRect.right) {
                            extraX = maskRect.right - (anchorRect.right + matchWidth);
                        }
                    }

                    if (anchorRect.top > maskRect.top) {
                        extraY = maskRect.top - anchorRect.top;
                    } else {
                        if (anchorRect.bottom + matchHeight < maskRect.bottom) {
                            extraY = maskRect.bottom - (anchorRect.bottom + matchHeight);
                        }
                    }

                    if (showBorder) {
                        showBorder = false;
                    }
                    imageMatrix.postTranslate(extraX, extraY);
                    setImageMatrix(imageMatrix);
                }

                break;

            case MotionEvent.ACTION_MOVE:
                dx = x - lastTouchX;
                dy = y - lastTouchY;

                if (!dragging) {
                    // Once the centroid has moved more than touchSlop from the baseline, dragging
                    // stays on until the pointer count changes.
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) > touchSlop;
                }


                if (dragging) {
                    if (bitmap != null) {
                        RectF anchorRect = new RectF();
                        imageMatrix.mapRect(anchorRect);
                        //左滑 右滑
                        if (dx > 0) {
                            if (anchorRect.left > maskRect.left + maskWidth / 2) {
                                dx = 0;
                                showBorder = true;
                            } else {
                                showBorder = false;
                            }
                        } else {
                            float temp = bitmap.getWidth() * 1.0f * currentScale;
                            if (anchorRect.right + temp < maskRect.right - maskWidth / 2) {
                                dx = 0;
                                showBorder = true;
                            } else {
                                showBorder = false;
                            }
                        }
                        //上下滑
                        if (dy > 0) {
                            if (anchorRect.top > maskRect.top + maskHeight / 2) {
                                dy = 0;
                                showBorder = true;
                            }
                        } else {
                            float temp = bitmap.getHeight() * currentScale;
                            if (anchorRect.bottom + temp < maskRect.bottom - maskHeight / 2) {
                                dy = 0;
                                showBorder = true;
                            }
                        }
                        imageMatrix.postTranslate(dx, dy);
                        setImageMatrix(imageMatrix);
                    }
                }

                // The baseline advances on every move, so each step pans by the distance since the
                // previous event.
                lastTouchX = x;
                lastTouchY = y;

                break;
        }

        return true;
    }

    //crop area for post
    public final Bitmap crop() {
        // Returns the part of the image under the mask's rectangle, drawn with the current matrix
        // into a view-sized bitmap and cut out. The mask's alpha is not applied, so the result is
        // rectangular. Returns null if the mask is unset, the view has no size, the rectangle does
        // not fit the bitmap, or anything throws.
        Bitmap cropped = null;
        try {
            if (maskBitmap != null && getWidth() > 0 && getHeight() > 0) {
                Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bmp);
                canvas.drawBitmap(bitmap, imageMatrix, imagePaint);

                boolean isCanDraw = false;

                RectF maskRect = getLayerRect();
                int maskLeft = (int) maskRect.left;
                int maskTop = (int) maskRect.top;
                int width = maskWidth;
                int height = maskHeight;

                // A rectangle that overhangs the right or bottom edge is trimmed to the bitmap;
                // left 100 with width 600 in a 600 px view leaves width 500.
                if (maskWidth + maskLeft > bmp.getWidth()) {
                    width = bmp.getWidth() - maskLeft;
                }

                if (maskHeight + maskTop > bmp.getHeight()) {
                    height = bmp.getHeight() - maskTop;
                }

                int bmpWidth = bmp.getWidth();
                int bmpHeight = bmp.getHeight();

                // Each check guards a condition that Bitmap.createBitmap requires of the region.
                // If any check fails, nothing is cut and null is returned.
                if (maskLeft < 0) {
                    LogHub.disableTrees();
                } else if (maskTop < 0) {
                    LogHub.disableTrees();
                } else if (width <= 0) {
                    LogHub.disableTrees();
                } else if (height <= 0) {
                    LogHub.disableTrees();
                } else if (maskLeft + width > bmpWidth) {
                    LogHub.disableTrees();
                } else if (maskTop + height > bmpHeight) {
                    LogHub.disableTrees();
                } else {
                    isCanDraw = true;
                }

                if (isCanDraw) {
                    Bitmap dest = Bitmap.createBitmap(bmp, maskLeft, maskTop, width, height);
                    bmp.recycle();
                    cropped = dest;
                }

            }
        } catch (Throwable e) {
            String temp = e.getMessage();
            LogHub.disableTrees();
        }
        return cropped;
    }


    /**
     * Gates all pinch and pan handling in onTouch.
     */
    public void setAllowMagicFinger(boolean isAllowTouchMove) {
        this.allowMagicFinger = isAllowTouchMove;
    }

    public final void rotate(float degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        // Makes a rotated copy and recycles the original, so callers must not keep using the
        // bitmap they passed in. A 90 degree turn makes a 1000x500 image 500x1000, which
        // layoutImage then refits to the mask.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        bitmap = rotated;
        layoutImage();
        invalidate();
    }
}
