/*
 * Shows a drawable behind a fixed crop window, lets the user drag it with one finger or pinch to
 * resize it, and cuts the window area out as a bitmap. The first onDraw while needsLayout is set
 * fits the image to the view width, copies that rect into cropRect and centers viewRect from the
 * dp target size. Later frames draw the drawable at cropRect. onTouchEvent moves or resizes
 * cropRect in place and keeps it covering the band under the window, and getCropImage reads all
 * three rects as they stand.
 */
package com.garvolio.oops.photo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    protected Context context;

    /**
     * 图片坐标
     * */
    protected Rect imageRect;
    /**
     * 图片当前显示坐标
     * */
    protected Rect cropRect;
    /**
     * 裁剪区域窗口坐标
     * */
    protected Rect viewRect;

    /**
     * 裁剪框尺寸 (dp)
     * */
    private int targetWidth;
    private int targetHeight;
    /**
     * 图片比例 :宽高比
     * */
    protected float aspectRatio;

    protected Drawable drawable;
    protected CropOverlayDrawable overlay;
    /**
     * While true, the next onDraw recomputes aspectRatio, imageRect, cropRect and viewRect from
     * the drawable and the view size, then clears it.
     */
    protected boolean needsLayout;

    /**
     * Limits on cropRect width as a multiple of imageRect width, checked after each pinch step;
     * imageRect keeps the fitted size, so 1.0 means the initial fit.
     */
    protected float maxScale;
    protected float minScale;

    public CropImageView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean needsInvalidate = false;
        // 判断touch点的个数
        if (event.getPointerCount() > 1) {
            // A second finger arriving while dragging records both pointers as the pinch baseline;
            // only the next multi-pointer event switches to zoom, so that first event never
            // resizes. touchMode starts at 0, which neither branch matches, so a pinch is tracked
            // only after a single-pointer event has set mode 1.
            if (touchMode == touchStateSingle) {
                touchMode = touchStatePinchDown;
                xPos = event.getX(0);
                yPos = event.getY(0);
                x2Pos = event.getX(1);
                y2Pos = event.getY(1);
            } else if (touchMode == touchStatePinchDown)
                touchMode = touchStatePinchZoom;
        } else {
            // Leaving a pinch clears the baseline and rebases the drag on pointer 0, so the image
            // does not jump by the distance between the fingers.
            if (touchMode == touchStatePinchDown || touchMode == touchStatePinchZoom) {
                xPos = 0;
                yPos = 0;
                x2Pos = 0;
                y2Pos = 0;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
            }
            touchMode = touchStateSingle;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 计算新的区域
                if (touchMode == touchStatePinchZoom) {
                    float x = event.getX(0);
                    float y = event.getY(0);
                    float x2 = event.getX(1);
                    float y2 = event.getY(1);

                    // Spans of the previous and current pointer pair on each axis; the axis whose
                    // span changed more sets the step. Example: x span 200 to 250 while y goes 300
                    // to 310 gives scale 1.25.
                    float xLength = Math.abs(x2Pos - xPos);
                    float yLength = Math.abs(y2Pos - yPos);
                    float x2Length = Math.abs(x2 - x);
                    float y2Length = Math.abs(y2 - y);

                    float scale ;

                    if (Math.abs(y2Length - yLength) > Math.abs(x2Length - xLength)) {
                        // 上下
                        scale = y2Length / yLength;
                    } else {
                        // 左右
                        scale = x2Length / xLength;
                    }
                    int cropRectCenterX = cropRect.centerX();
                    int cropRectCenterY = cropRect.centerY();
                    // Height is derived from the new width and aspectRatio so proportions hold;
                    // cropRect 1080 wide at scale 1.25 becomes 1350, and ratio 0.75 gives height
                    // 1800.
                    int cropRectChangeWidth = (int) (cropRect.width() * scale);
                    int cropRectChangeHeight = (int) (cropRectChangeWidth / aspectRatio);

                    // With imageRect 1080 wide and maxScale 3, any step past 3240 is set to
                    // exactly 3240.
                    float newScale = (float) cropRectChangeWidth / imageRect.width();
                    if (newScale >= maxScale) {
                        cropRectChangeWidth = (int) (imageRect.width() * maxScale);
                        cropRectChangeHeight = (int) (cropRectChangeWidth / aspectRatio);
                    } else if (newScale <= minScale) {
                        cropRectChangeWidth = (int) (imageRect.width() * minScale);
                        cropRectChangeHeight = (int) (cropRectChangeWidth / aspectRatio);
                    }
                    // Rebuilt around the old center, so the zoom pivots on the image center, not
                    // on the fingers.
                    cropRect.set(cropRectCenterX - cropRectChangeWidth / 2, cropRectCenterY - cropRectChangeHeight / 2,
                            cropRectCenterX + cropRectChangeWidth / 2, cropRectCenterY + cropRectChangeHeight / 2);

                    needsInvalidate = true;
                    Log.v("width():" + imageRect.width() + "height():" + imageRect.height(),
                            "new width():" + cropRect.width() + "new height():" + cropRect.height());
                    Log.v(imageRect.height() / (float) imageRect.width() + "", "mDrawableDst:" + (float) cropRect.height()
                            / cropRect.width());

                    // The current positions become the baseline, so each move applies only the
                    // change since the last event.
                    xPos = x;
                    yPos = y;
                    x2Pos = x2;
                    y2Pos = y2;

                } else if (touchMode == touchStateSingle) {
                    int deltaX = (int) (event.getX() - lastTouchX);
                    int deltaY = (int) (event.getY() - lastTouchY);
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();

                    if (deltaX != 0 || deltaY != 0) {
                        cropRect.offset(deltaX, deltaY);
                        int l = cropRect.left;
                        int t = cropRect.top;
                        boolean needsChange = false;
                        // Keeps the image covering the view horizontally: left stays within
                        // [getWidth() - width, 0]. With view 1080 and image 1500 wide, left is
                        // held between -420 and 0.
                        if (l < getWidth() - cropRect.width()) {
                            l = getWidth() - cropRect.width();
                            needsChange = true;
                        } else if (l > 0) {
                            l = 0;
                            needsChange = true;
                        }
                        // Vertically the image must cover a band getWidth() tall starting at
                        // viewRect.top, so top stays within [viewRect.top + getWidth() - height,
                        // viewRect.top].
                        if (t > viewRect.top) {
                            t = viewRect.top;
                            needsChange = true;
                        } else if (t < viewRect.top + getWidth() - cropRect.height()) {
                            t = viewRect.top + getWidth() - cropRect.height();
                            needsChange = true;
                        }
                        if (needsChange) {//改变cropRect的位置
                            cropRect.offsetTo(l, t);
                        }

                        needsInvalidate = true;

                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Release reapplies the same bounds; offsetTo always runs, but a redraw is
                // requested only when a bound moved the rect.
                int l = cropRect.left;
                int t = cropRect.top;
                boolean needsChange = false;
                if (l < getWidth() - cropRect.width()) {
                    l = getWidth() - cropRect.width();
                    needsChange = true;
                } else if (l > 0) {
                    l = 0;
                    needsChange = true;
                }
                if (t > viewRect.top) {
                    t = viewRect.top;
                    needsChange = true;
                } else if (t < viewRect.top + getWidth() - cropRect.height()) {
                    t = viewRect.top + getWidth() - cropRect.height();
                    needsChange = true;
                }
                cropRect.offsetTo(l, t);
                if (needsChange) {
                    invalidate();
                }
                break;
            }
        }

        if (needsInvalidate) {
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Nothing is drawn until the drawable has a non-zero intrinsic size, which also keeps
            // the aspectRatio division defined.
            if (drawable != null && drawable.getIntrinsicWidth() != 0 && drawable.getIntrinsicHeight() != 0) {

                if (needsLayout) {
                    aspectRatio = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();

                    int l, t, r, b;
                    int w, h;
                    w = getWidth();
                    h = (int) (w / aspectRatio);
                    // Portrait or square images get the view width and a derived height at left 0;
                    // landscape images get height equal to the view width and are centered
                    // horizontally. Example: 2000x1000 in a 1080x1920 view has ratio 2, so h 1080,
                    // w 2160, l -540, t 420.
                    if (aspectRatio > 1) {
                        h = getWidth();
                        w = (int) (h * aspectRatio);
                        l = (getWidth() - w) / 2;
                        t = (getHeight() - h) / 2;
                    } else {
                        l = 0;
                        t = (getHeight() - h) / 2;
                    }
                    r = l + w;
                    b = t + h;

                    // Image and window are both raised by the same 15 dp, so they stay aligned
                    // with each other.
                    int diff = dpToPx(context, 15);
                    t -= diff;
                    b -= diff;
                    imageRect.set(l, t, r, b);
                    cropRect.set(imageRect);

                    int targetWD = dpToPx(context, targetWidth);
                    int targetHD = dpToPx(context, targetHeight);
                    // The target box is shrunk to the view width, then to the view height,
                    // rescaling the other side by the dp ratio in integer arithmetic.
                    if (targetWD > getWidth()) {
                        targetWD = getWidth();
                        targetHD = targetWD * targetHeight / targetWidth;
                    }
                    if (targetHD > getHeight()) {
                        targetHD = getHeight();
                        targetWD = targetWidth * targetHD / targetHeight;
                    }

                    l = (getWidth() - targetWD) / 2;
                    t = (getHeight() - targetHD) / 2 - diff;
                    r = l + targetWD;
                    b = t + targetHD;
                    viewRect.set(l, t, r, b);

                    needsLayout = false;

                }
                drawable.setBounds(cropRect);
                overlay.setBounds(viewRect);

                drawable.draw(canvas);
                canvas.save();
                // Everything outside the crop window is dimmed with translucent black; the clip is
                // restored before the overlay so its corners, which reach past viewRect, are not
                // cut off.
                canvas.clipRect(viewRect, Region.Op.DIFFERENCE);
                canvas.drawColor(Color.parseColor("#a0000000"));
                canvas.restore();
                overlay.draw(canvas);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 取裁剪后的图片
     *
     * @return 裁剪后的图片
     */
    public Bitmap getCropImage() {

        Bitmap res = null;
        try {
            // The drawable is rendered at its current bounds into a view-sized bitmap, so the
            // window can be copied at screen coordinates.
            Bitmap fullBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(fullBitmap);
            drawable.draw(c);
            Matrix matrix = new Matrix();
            // Undoes the pinch zoom by imageRect width over cropRect width: with 1080 and 2160 the
            // factor is 0.5, so an 800x800 window yields a 400x400 bitmap. Any exception leaves
            // the result null.
            float diff = (float) imageRect.width() / cropRect.width();
            matrix.postScale(diff, diff);

            res = Bitmap.createBitmap(fullBitmap, viewRect.left, viewRect.top, viewRect.width(), viewRect.height(),
                    matrix, true);
            fullBitmap.recycle();
        } catch (Exception e) {

        }
        return res;
    }

    private static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds to nearest: 15 dp at density 2.75 is 41.25, giving 41.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Touch 状态: 1 单点touch, 2 双点touch按下, 3 双点缩放
     */
    private int touchMode; // 0, 1, 2, 3
    private static final int touchStateSingle = 1;
    private static final int touchStatePinchDown = 2;
    private static final int touchStatePinchZoom = 3;
    private float lastTouchX;
    private float lastTouchY;
    // 第一个点位置
    private float xPos;
    private float yPos;
    // 第二个点位置
    private float x2Pos;
    private float y2Pos;
}
