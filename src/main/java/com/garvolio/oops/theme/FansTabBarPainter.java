/*
 * TabBarPainter that applies a theme to a FansTabHost bottom bar. It holds the host, the three tab
 * buttons, a background image and a divider supplied by the caller, and each interface method
 * changes one of them. Themes drive it from populateTabBar, calling only the methods they need.
 */
package com.garvolio.oops.theme;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.garvolio.infrastructure.ui.widget.fanstab.FansTabButton;
import com.garvolio.infrastructure.ui.widget.fanstab.FansTabHost;

/**
 * 基于FansTabHost实现的节日控件外观
 */
public final class FansTabBarPainter implements TabBarPainter {

    private FansTabHost tabHost;

    private FansTabButton groupTab;
    private FansTabButton findTab;
    private FansTabButton mineTab;

    private ImageView background;
    private View divider;

    public FansTabBarPainter(FansTabHost fansTabHost, FansTabButton groupTab,
            FansTabButton findTab, FansTabButton mineTab, ImageView background, View divider) {
        this.tabHost = fansTabHost;
        this.groupTab = groupTab;
        this.findTab = findTab;
        this.mineTab = mineTab;
        this.background = background;
        this.divider = divider;
    }

    @Override
    public final void setBackground(Drawable backgroudDrawable) {
        // Sets the drawable as the view's background, not as the ImageView's image content.
        background.setBackgroundDrawable(backgroudDrawable);
    }

    @Override
    public final void setTabBarTranslucent() {
        // Makes the background view 90% opaque; the tab buttons are not touched here.
        background.setAlpha(0.9f);
    }

    @Override
    public final void setTabIcons(StateListDrawable groupTab, StateListDrawable findTab,
            StateListDrawable mineTab) {
        // The parameters shadow the fields, so the this. prefix selects the buttons.
        this.groupTab.setTopDrawable(groupTab);
        this.findTab.setTopDrawable(findTab);
        this.mineTab.setTopDrawable(mineTab);
    }

    @Override
    public final void hideTabBarDivider() {
        // Shrinks the divider to a height of one pixel rather than hiding it, and does nothing
        // while it has no layout params. No relayout is requested here, so the change shows on the
        // next layout pass.
        if (divider.getLayoutParams() != null) {
            divider.getLayoutParams().height = 1;
        }
    }

    @Override
    public final void setIndicatorBitmap(Bitmap bitmap) {
        tabHost.setIndicatorBitmap(bitmap);
    }
}
