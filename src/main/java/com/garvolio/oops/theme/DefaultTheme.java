/*
 * Fallback theme that FestivalType returns when no festival date range matches today. It sets grey
 * icons for the normal state and coloured ones for the other states on the three tabs. It keeps
 * the inherited loading id of -1.
 */
package com.garvolio.oops.theme;

import com.garvolio.oops.R;

/**
 * 默认主题
 */
public final class DefaultTheme extends BaseTheme {
    @Override
    public final void populateTabBar(TabBarPainter tabBar) {
        tabBar.setTabIcons(createTabIcon(R.drawable.bottombar_fangroup_grey,
                R.drawable.bottombar_fangroup_color,
                R.drawable.bottombar_fangroup_color),
                createTabIcon(R.drawable.bottombar_find_grey, R.drawable.bottombar_find_color,
                        R.drawable.bottombar_find_color),
                createTabIcon(R.drawable.bottombar_mine_grey, R.drawable.bottombar_mine_color,
                        R.drawable.bottombar_mine_color));
    }
}
