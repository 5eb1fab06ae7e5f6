/*
 * Fixed three-tab bar built on IconTabStrip. After inflation it keeps the first three
 * FansTabButton children and routes their clicks here. A click or setCurrentOption marks one
 * button selected, the rest unselected, and animates the indicator to it. Only a click notifies
 * the OnTabSelectedListener. drawIndicator paints a bitmap at the strip's current indicator left
 * edge, shifted by an offset computed in onSizeChanged.
 */
package com.garvolio.infrastructure.ui.widget.fanstab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.evrorel.widget.IconTabStrip;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;

public class FansTabHost extends IconTabStrip implements View.OnClickListener {

    private FansTabButton[] tabButtons = new FansTabButton[3];
    private OnTabSelectedListener onTabSelectedListener;

    private int indicatorOffsetX; //用于微调游标位置
    private int indicatorY;
    private Bitmap indicatorBitmap;

    public FansTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children at indices 0 to 2 that are FansTabButtons are stored, in child order, so a
        // tab's index equals its child position.
        for (int i = 0; i < 3; i++) {
            View view = getChildAt(i);
            if (view instanceof FansTabButton) {
                view.setOnClickListener(new DelegatingClickListener(this));
                tabButtons[i] = (FansTabButton) view;
            }
        }
        indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bottombar_fangroup_choosebar);
    }

    public void setIndicatorBitmap (Bitmap bitmap) {
        indicatorBitmap = bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int thickness = ScreenUtil.dpToPx(getContext(), 3f);
        // Half of one third of the screen width minus half of 37 dp, e.g. a 1080 px screen at
        // density 3 gives 180 - 55 = 125 px.
        indicatorOffsetX = ScreenUtil.getScreenWidth()/3/2 - ScreenUtil.dpToPx(getContext(), 37f)/2;
        // The indicator is drawn starting 3 dp above the bottom edge.
        indicatorY = getHeight() - thickness;
    }

    /**
     * Selects a tab without calling the listener, e.g. to restore state.
     */
    public void setCurrentOption(int pos) {
        for (int i = 0; i < 3; i++) {
            if (pos == i) {
                tabButtons[i].setSelected(true);
                moveIndicatorTo(i);
            } else {
                tabButtons[i].setSelected(false);
            }
        }
    }

    private void moveIndicatorTo(int pos) {
        // Any running animation is cleared before the new one starts.
        clearAnimation();
        animateIndicatorToPosition(pos);
    }

    public final void setTabNewIconVisible(int index, boolean bVisible)
    {
        tabButtons[index].setNewIconVisible(bVisible);
    }

    /**
     * The clicked view is matched by identity against the stored buttons, and its index goes to
     * the listener.
     */
    @Override
    public void onClick(View view) {
        for (int i = 0; i < 3; i++) {
            if (tabButtons[i] == view) {
                tabButtons[i].setSelected(true);
                moveIndicatorTo(i);
                if (onTabSelectedListener != null) {
                    onTabSelectedListener.onTabSelected(i);
                }
            } else {
                tabButtons[i].setSelected(false);
            }
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        // A null argument leaves any existing listener in place.
        if (onTabSelectedListener != null) {
            this.onTabSelectedListener = onTabSelectedListener;
        }

    }

    @Override
    public final void drawIndicator(Canvas canvas) {
        // Nothing is drawn while the inherited bounds are negative or empty.
        if (indicatorLeft < 0 || indicatorRight <= indicatorLeft) {
            // Invalid, don't paint anything.
            return;
        }
        canvas.drawBitmap(indicatorBitmap, indicatorLeft + indicatorOffsetX, indicatorY, null);
    }
}
