package com.garvolio.infrastructure.util;

/**
 * Screen-class checks of the card pages (the old "dynamic" home): a compact screen is one of at
 * most 854 pixels in height (480x854 and smaller), where the cards drop their padding and the
 * card pager takes small fixed margins. The code gives no threshold; 854 is the tallest of the
 * small phone screens.
 */
public final class DeviceUtil {

    private static final int COMPACT_MAX_HEIGHT = 854;

    private DeviceUtil() {
    }

    public static boolean isCompactScreen() {
        return ScreenUtil.getScreenHeight() <= COMPACT_MAX_HEIGHT;
    }

    public static boolean needsPagerMargin() {
        return isCompactScreen();
    }
}
