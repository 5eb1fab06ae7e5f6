/*
 * Draws an image through a mask bitmap with a caller-chosen Porter-Duff mode. While the view is
 * editable, the image can be dragged with one finger and scaled and rotated with two. Both
 * gestures start from a snapshot of the image matrix taken when the gesture begins, and each move
 * rebuilds the matrix from that snapshot plus the total change so far. Touch also sets a border
 * flag that ACTION_UP clears.
 */
package com.garvolio.oops.poster.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MaskImageView extends ImageView {
    /**
     * Gesture state: DRAG after the first finger goes down, ZOOM while a second finger is down,
     * NONE after a finger lifts.
     */
    private static final class TouchMode {
        public static final int NONE = 1;
        public static final int DRAG = 2;
        public static final int ZOOM = 3;
        private static final int[] ALL_MODES = {NONE, DRAG, ZOOM};

    }

    private Bitmap imageBitmap;
    private Bitmap maskBitmap;
    private Matrix imageMatrix;
    private Matrix maskMatrix;

    private int touchMode;
    private Paint maskPaint;
    private Paint layerPaint;
    private boolean editable;
    private Matrix savedMatrix;
    private PointF pivot;
    private PointF downPoint;
    private Rect maskRect;
    private float startDistance;
    private float initialAngle;
    private float rotationDelta;
    private Paint borderPaint;
    private boolean showBorder;

    protected MaskImageView() {
        super(null);
        imageMatrix = new Matrix();
        maskMatrix = new Matrix();
        savedMatrix = new Matrix();
        maskPaint = new Paint();
        layerPaint = new Paint();
        borderPaint = new Paint();
        pivot = new PointF();
        downPoint = new PointF();
        maskRect = new Rect();
    }


    /**
     * Distance between the first two pointers; the event must carry at least two.
     */
    private static float spacing(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Direction from pointer 1 to pointer 0 in degrees, between -180 and 180; it serves as both
     * the starting and the current angle for rotation.
     */
    private static float angle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * The mode decides how the mask combines with the image; DST_IN, for example, keeps the image
     * only where the mask is opaque. The mask paint has no mode until this is called.
     */
    public void setXfermode(PorterDuff.Mode mode) {
        maskPaint.setXfermode(new PorterDuffXfermode(mode));
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            if (maskBitmap != null && imageBitmap != null) {
                // The layer covers the mask bitmap's size at the view's origin, so nothing drawn
                // outside that area survives. The mask is drawn after the image so that its mode
                // applies to the image already in the layer.
                int layerId = canvas.saveLayer(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight(), layerPaint, Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                canvas.drawBitmap(imageBitmap, imageMatrix, layerPaint);
                canvas.drawBitmap(maskBitmap, maskMatrix, maskPaint);
                canvas.restoreToCount(layerId);
            } else {
                super.onDraw(canvas);
            }
            if (showBorder) {
                canvas.drawRect(maskRect, borderPaint);
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        showBorder = true;
        if (editable) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    showBorder = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    touchMode = TouchMode.DRAG;
                    savedMatrix.set(imageMatrix);
                    downPoint.set(event.getX(), event.getY());
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    touchMode = TouchMode.ZOOM;
                    initialAngle = angle(event);
                    startDistance = spacing(event);
                    // When the fingers are within 10 px of each other, the previous pivot and
                    // snapshot are left in place.
                    if (startDistance > 10f) {
                        float pivotX = (event.getX(1) + event.getX(0)) / 2;
                        float pivotY = (event.getY(1) + event.getY(0)) / 2;
                        pivot = new PointF(pivotX, pivotY);
                        savedMatrix.set(imageMatrix);
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting any finger ends the gesture; the remaining finger moves nothing
                    // until a new ACTION_DOWN.
                    touchMode = TouchMode.NONE;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (touchMode == TouchMode.DRAG) {
                        float dx = event.getX() - downPoint.x;
                        float dy = event.getY() - downPoint.y;
                        // Rebuilding from the snapshot with the total offset since ACTION_DOWN
                        // keeps per-event steps from accumulating.
                        imageMatrix.set(savedMatrix);
                        imageMatrix.postTranslate(dx, dy);
                    } else if (touchMode == TouchMode.ZOOM) {
                        final float distance = spacing(event);
                        float newDist = distance;
                        float newAngle = angle(event);
                        rotationDelta = newAngle - initialAngle;
                        if (newDist > 10f) {
                            // Scale and rotation are both relative to the moment the second finger
                            // arrived. Growing from 200 px to 300 px gives scale 1.5, and an angle
                            // moving from 10 to 40 degrees rotates by 30, both about the fingers'
                            // starting midpoint.
                            float scale = newDist / startDistance;
                            imageMatrix.set(savedMatrix);
                            imageMatrix.postScale(scale, scale, pivot.x, pivot.y);
                            imageMatrix.postRotate(rotationDelta, pivot.x, pivot.y);
                        }
                    }

                    break;
            }
            invalidate();
        }
        // Returning false when not editable declines the gesture, so later events of it are not
        // delivered here.
        return editable;
    }

    //-------------setting

    public void setMaskBitmap(Bitmap bitmap) {
        maskBitmap = bitmap;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The ImageView keeps the bitmap for its fallback drawing, and onDraw masks the stored
        // field.
        super.setImageBitmap(bitmap);
        imageBitmap = bitmap;
    }
}
