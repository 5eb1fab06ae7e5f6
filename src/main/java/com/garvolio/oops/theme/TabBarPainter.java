/*
 * Operations a theme can apply to the bottom tab bar. FansTabBarPainter implements them on a
 * FansTabHost, and each theme calls only the ones it needs.
 */
package com.garvolio.oops.theme;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public interface TabBarPainter {

    void setTabBarTranslucent();

    void setIndicatorBitmap(Bitmap bitmap);

    void setBackground(Drawable backgroudDrawable);

    void setTabIcons(StateListDrawable groupTab, StateListDrawable findTab,
            StateListDrawable mineTab);

    void hideTabBarDivider();
}
