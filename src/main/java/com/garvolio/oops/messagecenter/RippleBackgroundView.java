package com.garvolio.oops.messagecenter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round background behind the hold-to-record button: an inner and an outer ring. In the normal
 * state the rings are drawn in the ripple colours; in the cancel state both take their background
 * colours, so the ripple disappears. With no ripple colours set, the default background (a colour
 * resource) is shown.
 */
public class RippleBackgroundView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rippleInColor;
    private int rippleOutColor;
    private int rippleInBackgroundColor;
    private int rippleOutBackgroundColor;
    private boolean cancelState;

    public RippleBackgroundView(Context context) {
        super(context);
    }

    public RippleBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** colorRes is a colour resource id, shown as the view's own background. */
    public void setDefaultSateBackground(int colorRes) {
        setBackgroundColor(getResources().getColor(colorRes));
    }

    public void setRippleInColor(int color) {
        rippleInColor = color;
        invalidate();
    }

    public void setRippleOutColor(int color) {
        rippleOutColor = color;
        invalidate();
    }

    public void setRippleInBackgroundColor(int color) {
        rippleInBackgroundColor = color;
        invalidate();
    }

    public void setRippleOutBackgroundColor(int color) {
        rippleOutBackgroundColor = color;
        invalidate();
    }

    public void showCancelState() {
        cancelState = true;
        invalidate();
    }

    public void showNormalState() {
        cancelState = false;
        invalidate();
    }

    public boolean isCancelState() {
        return cancelState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(cancelState ? rippleOutBackgroundColor : rippleOutColor);
        paint.setAlpha(paint.getAlpha() * (cancelState ? 255 : 80) / 255);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(cancelState ? rippleInBackgroundColor : rippleInColor);
        paint.setAlpha(paint.getAlpha() * (cancelState ? 255 : 160) / 255);
        canvas.drawCircle(cx, cy, radius * 0.75f, paint);
    }
}
