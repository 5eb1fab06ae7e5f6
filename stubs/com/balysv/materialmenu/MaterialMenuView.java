// Stand-in for material-menu's com.balysv.materialmenu.MaterialMenuView (not served here): a view
// that draws its icon state (three bars for BURGER, an arrow for ARROW) and switches state on
// animateState.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MaterialMenuView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MaterialMenuDrawable.IconState state = MaterialMenuDrawable.IconState.BURGER;

    public MaterialMenuView(Context context) {
        this(context, null);
    }

    public MaterialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(4f);
    }

    public void animateState(MaterialMenuDrawable.IconState state) {
        this.state = state;
        invalidate();
    }

    public MaterialMenuDrawable.IconState getState() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        float l = w * 0.25f, r = w * 0.75f, cy = h / 2f, d = h * 0.15f;
        if (state == MaterialMenuDrawable.IconState.ARROW) {
            canvas.drawLine(l, cy, r, cy, paint);
            canvas.drawLine(l, cy, l + d, cy - d, paint);
            canvas.drawLine(l, cy, l + d, cy + d, paint);
        } else {
            canvas.drawLine(l, cy - d, r, cy - d, paint);
            canvas.drawLine(l, cy, r, cy, paint);
            canvas.drawLine(l, cy + d, r, cy + d, paint);
        }
    }
}
