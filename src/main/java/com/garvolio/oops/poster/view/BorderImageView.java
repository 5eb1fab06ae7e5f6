/*
 * Draws a rectangle outline over a Fresco SimpleDraweeView image while showBorder is on. The
 * outline's colour, width and dash style live in one Paint, and the setters update it in place.
 */
package com.garvolio.oops.poster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class BorderImageView extends SimpleDraweeView {
    private Paint borderPaint;
    /**
     * The default outline is rgb 235, 29, 94 with a 5 px stroke, copied into the Paint by
     * initPaint.
     */
    private int borderColor = Color.rgb(235, 29, 94);
    private int borderWidth = 5;
    private boolean showBorder = false;

    public BorderImageView(Context context) {
        super(context);
        initPaint();
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        // STROKE draws only the outline, so the image inside the rectangle stays visible.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setAntiAlias(true);
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
    }

    public void setBorderwidth(int borderwidth) {
        this.borderWidth = borderwidth;
        borderPaint.setStrokeWidth(borderwidth);
    }

    public void setBorderStyle(int style) {
        // Only DASH changes the paint: dashes are 10 px on and 20 px off, starting at phase 0. Any
        // other value, SOLID included, leaves the current path effect as it is.
        if (style == BorderStyle.DASH) {
            final DashPathEffect pathEffect = new DashPathEffect(new float[]{10, 20}, 0);
            // 设置画笔的路径效果为虚线
            borderPaint.setPathEffect(pathEffect);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showBorder) {
            final Rect rect = canvas.getClipBounds();
            // Clip bounds have exclusive right and bottom edges, so an unclipped 100 x 100 view
            // gives 0,0,100,100, and the decrement puts those lines on pixel 99. The stroke is
            // centred on each line, so part of it falls outside the clip.
            rect.bottom--;
            rect.right--;
            canvas.drawRect(rect, borderPaint);
        }
    }

    public final boolean isShowBorder() {
        return showBorder;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        // invalidate schedules onDraw, so the border appears or disappears on the next frame.
        invalidate();
    }

    public static final class BorderStyle {
        public static final int SOLID = 1;
        public static final int DASH = 2;
        private static final int[] VALUES = new int[]{SOLID, DASH};

        protected BorderStyle() {
        }
    }
}
