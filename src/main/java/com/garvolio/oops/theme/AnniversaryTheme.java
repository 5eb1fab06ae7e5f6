/*
 * Anniversary theme. It gives each of the three tabs its own unselected and selected icon, reuses
 * the selected icon for pressed and focused states, and supplies its own loading drawable. It
 * leaves the background, translucency and divider untouched.
 */
package com.garvolio.oops.theme;

import android.graphics.BitmapFactory;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.oops.R;

/**
 * 周年庆
 */
public final class AnniversaryTheme extends BaseTheme {
    @Override
    public final void populateTabBar(TabBarPainter tabBar) {
        tabBar.setTabIcons(createTabIcon(R.drawable.bottombar_1year_group_unchoose,
                R.drawable.bottombar_1year_group_choose,
                R.drawable.bottombar_1year_group_choose),
                createTabIcon(R.drawable.bottombar_1year_find_unchoose,
                        R.drawable.bottombar_1year_find_choose,
                        R.drawable.bottombar_1year_find_choose),
                createTabIcon(R.drawable.bottombar_1year_mine_unchoose,
                        R.drawable.bottombar_1year_mine_choose,
                        R.drawable.bottombar_1year_mine_choose));
        // A new indicator bitmap is decoded from resources on every populateTabBar call.
        tabBar.setIndicatorBitmap(BitmapFactory.decodeResource(AppRuntime.getAppContext()
                .getResources(), R.drawable.bottombar_fangroup_choosebar_anniversary));

    }

    @Override
    public int getLoadingResId() {
        return R.drawable.loading_flag_anniversary;
    }
}
