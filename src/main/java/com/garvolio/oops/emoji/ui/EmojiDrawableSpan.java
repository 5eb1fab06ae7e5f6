/*
 * Draws a bitmap resource as an inline emoji whose height is fixed to iconSize and whose width
 * follows the image's aspect ratio, centred vertically within a line of lineHeight pixels.
 * getDrawable loads the resource once, keeps it in a strong field and sets its bounds already
 * shifted down by verticalOffset. draw looks up the drawable through a weak reference, falling
 * back to getDrawable, then translates the canvas to the span's position before drawing.
 */
package com.garvolio.oops.emoji.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.garvolio.infrastructure.log.LogHub;

import java.lang.ref.WeakReference;

/**
 * Emoji icon span. Each emoji icon is an emoji image.
 */
public final class EmojiDrawableSpan extends DynamicDrawableSpan {

    private final Context context;
    private final int drawableResId;
    private WeakReference<Drawable> drawableRef;

    private int verticalOffset;
    private int iconHeight;
    private int iconWidth;
    private final int iconSize;
    private final int lineHeight;

    private Drawable drawable;

    public EmojiDrawableSpan(Context context, int drawableResId, int iconSize, int lineHeight) {
        super(ALIGN_BASELINE);
        this.context = context;
        this.drawableResId = drawableResId;
        this.iconSize = iconSize;
        this.iconHeight = iconSize;
        this.iconWidth = iconSize;
        this.lineHeight = lineHeight;
    }

    /**
     * Drawable used to draw Emoji icon.
     */
    @Override
    public Drawable getDrawable() {
        if (drawable == null) {
            try {
                drawable = context.getResources().getDrawable(drawableResId);
                this.iconHeight = this.iconSize;
                // Multiplying before dividing keeps integer precision: iconSize 48 with a 64x32
                // image gives 48 * 64 / 32 = 96.
                this.iconWidth = this.iconHeight * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                // With lineHeight 60 and height 48 the offset is 6, so the bounds become (0, 6,
                // 96, 54).
                verticalOffset = (lineHeight - iconHeight) / 2;
                drawable.setBounds(0, verticalOffset, iconWidth, verticalOffset + iconHeight);
            } catch (Exception e) {
                (new Object[1])[0] = "";
                LogHub.e();
            }
        }
        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {

        //首先从弱引用中取
        Drawable b = drawableRef != null ? drawableRef.get() : null;
        //没有的话加载，再设置弱引用
        if (b == null) {
            b = getDrawable();
            // getDrawable keeps a strong reference in a field, so after the first load this
            // returns the same instance.
            drawableRef = new WeakReference<>(b);
        }

        // save and restore keep the translation from affecting later drawing on the same canvas.
        canvas.save();
        // The constructor always passes ALIGN_BASELINE, so the branch below replaces this value.
        int transY = bottom - b.getBounds().bottom;
        // baseline alignment centers the icon vertically within the line
        if (mVerticalAlignment == ALIGN_BASELINE) {
            // The bounds already start at verticalOffset, so it is subtracted here; with top 0,
            // bottom 60, height 48 and offset 6 this gives 30 - 24 - 6 = 0, placing the icon at
            // 6..54.
            transY = (bottom - top) / 2 + top - (
                    b.getBounds().bottom - b.getBounds().top) / 2 - verticalOffset;
        }

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
