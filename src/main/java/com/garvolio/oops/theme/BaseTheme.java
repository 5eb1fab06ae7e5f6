/*
 * Shared base for tab-bar themes. createTabIcon turns three drawable ids into a StateListDrawable.
 * getLoadingResId defaults to -1 for themes without a loading image, and subclasses must still
 * implement populateTabBar.
 */
package com.garvolio.oops.theme;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.garvolio.infrastructure.app.AppRuntime;

public abstract class BaseTheme implements TabBarTheme {

    static StateListDrawable createTabIcon(int normalStateResId, int activeStateResId,
            int pressStateResId) {

        StateListDrawable stateListDrawable = new StateListDrawable();
        // An id of -1 means no drawable for that state; the null entry is still added to the state
        // list.
        Drawable normalStateDrawable = (normalStateResId == -1) ? null : AppRuntime.getAppContext()
                .getResources().getDrawable(normalStateResId);
        Drawable activeStateDrawable = (activeStateResId == -1) ? null : AppRuntime
                .getAppContext().getResources().getDrawable(activeStateResId);

        Drawable pressStateDrawable = (pressStateResId == -1) ? null : AppRuntime.getAppContext()
                .getResources().getDrawable(pressStateResId);

        // 配置点击按钮图标
        stateListDrawable.addState(new int[] {
            android.R.attr.state_selected
        }, activeStateDrawable);
        // Selected and pressed both use the active drawable, and focused uses the third id.
        // StateListDrawable takes the first matching entry, so a selected tab shows the active
        // icon even when focused. The wildcard default must stay last.
        stateListDrawable.addState(new int[] {
            android.R.attr.state_pressed
        }, activeStateDrawable);
        // 配置按钮停靠图标
        stateListDrawable.addState(new int[] {
            android.R.attr.state_focused
        }, pressStateDrawable);
        // 配置按钮默认图标
        stateListDrawable.addState(StateSet.WILD_CARD, normalStateDrawable);
        return stateListDrawable;
    }

    /**
     * -1 means the theme provides no loading image of its own.
     */
    @Override
    public int getLoadingResId() {
        return -1;
    }
}
