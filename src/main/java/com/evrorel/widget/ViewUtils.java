package com.evrorel.widget;

import android.content.Context;
import android.view.animation.Animation;

/**
 * View helpers shared by the tab widgets.
 */
final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * True while the animation has started and not yet ended.
     */
    static boolean isAnimating(Animation animation) {
        return animation != null && animation.hasStarted() && !animation.hasEnded();
    }

    static int dpToPx(Context context, int dps) {
        return Math.round(context.getResources().getDisplayMetrics().density * dps);
    }
}
