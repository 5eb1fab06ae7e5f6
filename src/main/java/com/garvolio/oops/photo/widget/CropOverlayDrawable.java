/*
 * Draws the crop window frame: a rectangle in borderPaint plus one corner image at each of its
 * four corners.
 */
package com.garvolio.oops.photo.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 裁剪蒙层显示
 */
public final class CropOverlayDrawable extends Drawable {

    /**
     * Draws a border plus four copies of cornerDrawable. setBounds grows the rect by half a corner
     * on each side, so the corners are centered on the target corners. The constructor sets both
     * fields.
     */
    private Paint borderPaint;
    private Drawable cornerDrawable;

    public CropOverlayDrawable(Paint borderPaint, Drawable cornerDrawable) {
        this.borderPaint = borderPaint;
        this.cornerDrawable = cornerDrawable;
    }

    /**
     * 取消设置颜色渲染
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    /**
     * 0 is PixelFormat.UNKNOWN; since setAlpha and setColorFilter do nothing, alpha and filters
     * given to this drawable have no effect.
     */
    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * 取消设置透明度
     */
    @Override
    public void setAlpha(int alpha) {
    }

    /**
     * One cornerDrawable serves all four corners by moving its bounds before each draw, so it is
     * left at the bottom-right afterwards. The border is inset by half a corner, landing back on
     * the rect given to setBounds.
     */
    @Override
    public void draw(Canvas canvas) {
        int x = getBounds().left;
        int y = getBounds().top;
        int r = getBounds().right;
        int b = getBounds().bottom;
        canvas.drawRect(new Rect(x + cornerDrawable.getIntrinsicWidth() / 2, y + cornerDrawable.getIntrinsicHeight() / 2,
                r - cornerDrawable.getIntrinsicWidth() / 2, b - cornerDrawable.getIntrinsicHeight() / 2),
                borderPaint);
        cornerDrawable.setBounds(x, y, x + cornerDrawable.getIntrinsicWidth(), y + cornerDrawable.getIntrinsicHeight());
        cornerDrawable.draw(canvas);
        cornerDrawable.setBounds(r - cornerDrawable.getIntrinsicWidth(), y, r, y + cornerDrawable.getIntrinsicHeight());
        cornerDrawable.draw(canvas);
        cornerDrawable.setBounds(x, b - cornerDrawable.getIntrinsicHeight(), x + cornerDrawable.getIntrinsicWidth(), b);
        cornerDrawable.draw(canvas);
        cornerDrawable.setBounds(r - cornerDrawable.getIntrinsicWidth(), b - cornerDrawable.getIntrinsicHeight(), r, b);
        cornerDrawable.draw(canvas);
    }

    /**
     * Example with a 48x48 corner: (100,200,900,1000) becomes (76,176,924,1024), and the top-left
     * corner is drawn at (76,176,124,224).
     */
    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(new Rect(bounds.left - cornerDrawable.getIntrinsicWidth() / 2,
                bounds.top - cornerDrawable.getIntrinsicHeight() / 2, bounds.right + cornerDrawable.getIntrinsicWidth()
                / 2, bounds.bottom + cornerDrawable.getIntrinsicHeight() / 2));
    }
}
