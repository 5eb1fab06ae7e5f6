/*
 * Theme contract: paint a TabBarPainter and supply a loading drawable id.
 */
package com.garvolio.oops.theme;

public interface TabBarTheme {
    void populateTabBar(TabBarPainter tabBar);

    int getLoadingResId();
}
