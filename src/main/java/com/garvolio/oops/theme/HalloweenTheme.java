/*
 * Halloween theme, and the one that calls all five TabBarPainter methods. It sets a background
 * drawable and makes it translucent, installs the three tab icons, shrinks the divider, sets an
 * indicator bitmap and supplies its own loading drawable.
 */
package com.garvolio.oops.theme;

import android.graphics.BitmapFactory;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.oops.R;

/**
 * 万圣节
 */
public final class HalloweenTheme extends BaseTheme {
    @Override
    public final void populateTabBar(TabBarPainter tabBar) {

        tabBar.setBackground(AppRuntime.getAppContext().getResources()
                .getDrawable(R.drawable.halloween_bottombar_bg));
        // Called after setBackground. With FansTabBarPainter it lowers the background view's alpha
        // to 0.9.
        tabBar.setTabBarTranslucent();

        tabBar.setTabIcons(createTabIcon(R.drawable.halloween_bottombar_group_unchoose,
                R.drawable.halloween_bottombar_group_choose,
                R.drawable.halloween_bottombar_group_choose),
                createTabIcon(R.drawable.halloween_bottombar_find_unchoose,
                        R.drawable.halloween_bottombar_find_choose,
                        R.drawable.halloween_bottombar_find_choose),
                createTabIcon(R.drawable.halloween_bottombar_mine_unchoose,
                        R.drawable.halloween_bottombar_mine_choose,
                        R.drawable.halloween_bottombar_mine_choose));

        tabBar.hideTabBarDivider();
        tabBar.setIndicatorBitmap(BitmapFactory.decodeResource(AppRuntime.getAppContext()
                .getResources(), R.drawable.halloween_bottombar_choosen));
    }

    @Override
    public int getLoadingResId() {
        return R.drawable.halloween_loading;
    }
}
